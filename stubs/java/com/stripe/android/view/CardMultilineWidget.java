// Stand-in for com.stripe.android.view.CardMultilineWidget (stripe-android, whose closure is not
// served on this machine): card number, expiry (MM/YY) and CVC fields; getCard() is null while the
// input is incomplete.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardMultilineWidget extends LinearLayout {
    private static final Pattern EXPIRY = Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2})");
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = addField(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcField = addField(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText addField(Context context, String hint, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public Card getCard() {
        String number = numberField.getText().toString().replaceAll("\\s", "");
        Matcher expiry = EXPIRY.matcher(expiryField.getText().toString().trim());
        String cvc = cvcField.getText().toString().trim();
        // Null comes only from empty or unparsable fields, while the real widget also gives null
        // while a field fails validation, so a Card from this stub can still fail validateCard.
        if (number.isEmpty() || !expiry.matches() || cvc.isEmpty()) {
            return null;
        }
        return Card.create(number, Integer.parseInt(expiry.group(1)), 2000 + Integer.parseInt(expiry.group(2)), cvc);
    }

    public void setCardNumber(String cardNumber) {
        numberField.setText(cardNumber);
    }

    public void setExpiryDate(int month, int year) {
        expiryField.setText(String.format(Locale.US, "%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvcCode) {
        cvcField.setText(cvcCode);
    }
}
