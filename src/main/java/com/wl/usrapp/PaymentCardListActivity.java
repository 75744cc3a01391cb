/*
 * Shows the user's payment cards in a vertical, divided list inside the base layout's container,
 * and lets the user switch the list into a delete mode or open the add-card screen. initViews
 * builds the list once during onCreate. After that, onResume and a successful return from the
 * add-card screen redraw it through notifyDataSetChanged, and the edit button toggles the
 * adapter's delete controls.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PaymentCardAdapter;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

public class PaymentCardListActivity extends BaseActivity {

    RecyclerView cardList;
    TextView addCardButton;
    PaymentCardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        setTitles("Payment Cards", null);
        setActionBarMode(ActionBarMode.Edit);
        setFooterHidden(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row each time the screen comes back to the foreground, not only after the
        // add-card screen returns.
        if (cardAdapter != null)
            cardAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 pairs this result with the add-card launch in onClick; a cancelled or
        // other result leaves the list untouched.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit) {
            toggleEditMode();
        } else if (v.getId() == R.id.addNewCard) {
            //navigate to adding card detail screen
            Intent intent = new Intent(context, AddCardDetailActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void  bindViews(){
        super.bindViews();

        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    protected void toggleEditMode() {
        // The button's own text is the mode state: text equal to the edit string (case ignored)
        // means normal mode, so the tap switches to done and shows delete controls; any other text
        // switches back.
        if (editButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edit))) {
            editButton.setText(getResources().getString(R.string.done));
            cardAdapter.setShowDelete(true);
        } else {
            editButton.setText(getResources().getString(R.string.edit));
            cardAdapter.setShowDelete(false);
        }
    }

    public void initViews() {
        LinearLayout baseView = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater() ;
        // Inflated with no parent and then appended to the base container, so the cardList and
        // addNewCard lookups below only find their views after addView.
        View internalView = inflater.inflate(R.layout.payment_card_list_screen,null);
        baseView.addView(internalView);

        cardList = (RecyclerView) findViewById(R.id.cardList);
        addCardButton = (TextView) findViewById(R.id.addNewCard);
        addCardButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        cardList.setLayoutManager(layoutManager);

        cardAdapter = new PaymentCardAdapter(context, false);
        cardList.setAdapter(cardAdapter);

        //add divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(cardList.getContext(),
                layoutManager.getOrientation());
        cardList.addItemDecoration(dividerItemDecoration);

        addCardButton.setTextColor(AppTheme.accentColor);
    }
}
