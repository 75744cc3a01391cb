/*
 * Represents one menu item parsed from JSON, with its price, media, option categories and the
 * group it belongs to. Parsing looks the group up in the Menu and registers the item with it, so
 * groups must already be in the Menu for the link to form. Items marked not live stop parsing
 * early and keep no price, options or tax id. getUnavailableMessage checks the selected location's
 * hours, then the group's hours for the current order type, and builds a prompt when either is
 * closed. Only name, price, description and id survive parceling.
 */
package app.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

import app.api.AppUtils;
import app.api.BusinessHours;
import app.checkout.model.MediaCollection;
import app.checkout.model.MediaHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetail implements Parcelable {
    /**
     * Rebuilds items through the Parcel constructor, so the result has no group, options, media or
     * tax id.
     */
    public static final Creator<ItemDetail> CREATOR = new Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(Parcel in) {
            return new ItemDetail(in);
        }

        @Override
        public ItemDetail[] newArray(int size) {
            return new ItemDetail[size];
        }
    };
    public         String              groupDetailId;
    public         boolean             live;
    public         String               name;
    public         double               price;
    public         String               description;
    public         String               id;
    public         Integer              taxId;
    public         MediaCollection      mediaList;
    public final   OptionCategories     optionCategories = new OptionCategories();
    private        GroupDetail          groupDetail;

    /**
     * Must read in the same order that writeToParcel writes: name, price, description, id. Fields
     * not in the parcel keep their defaults, so live is false here.
     */
    private ItemDetail(Parcel in) {
        name = in.readString();
        price = in.readDouble();
        description = in.readString();
        id = in.readString();
    }

    public ItemDetail(JSONObject itemDetail, Menu menu) throws JSONException {
        parse(itemDetail, menu);
    }

    private void parse(JSONObject itemDetail, Menu menu) throws JSONException {
        // Each optional key is read only when present; otherwise the field stays null.
        if (itemDetail.has("objectId")) {
            this.id = itemDetail.getString("objectId");
        }
        if (itemDetail.has("itemName")) {
            this.name = itemDetail.getString("itemName");
        }

        if (itemDetail.has("itemDescription")) {
            this.description = itemDetail.optString("itemDescription", "");
        }

        if (itemDetail.has("mediaArray")) {
            mediaList = new MediaCollection(itemDetail.getJSONArray("mediaArray"));
        }

        if (itemDetail.has("groupDetailPointer")) {
            groupDetailId = itemDetail.getJSONObject("groupDetailPointer").getString("objectId");
            // A null result leaves the item out of every group's item list, while groupDetailId
            // still holds the id.
            groupDetail = menu.getGroupById(groupDetailId);
            if (groupDetail != null) {
                groupDetail.addItem(this);
            }
        }

        // live defaults to true when the key is missing.
        this.live = itemDetail.optBoolean("live", true);
        if (!live) return;

        // Live items must carry itemPrice; getDouble throws otherwise.
        this.price = itemDetail.getDouble("itemPrice");

        JSONArray itemOptionCategories = itemDetail.optJSONArray("optionCategories");
        if (itemOptionCategories != null) {
            optionCategories.parse(itemOptionCategories);
        }

        // optInt gives 0 when the value cannot be read as an int, so a present but unreadable
        // value becomes tax id 0 rather than null.
        this.taxId = itemDetail.has("itemTaxId") ? itemDetail.optInt("itemTaxId") : null;
    }

    public ArrayList<String> getMediaUrls() {
        // Returns null, not an empty list, when there are no URLs.
        if (getMediaList() != null && !this.mediaList.getMediaUrls().isEmpty()) {
            return this.mediaList.getMediaUrls();
        }
        return null;
    }

    public GroupDetail getGroupDetail() {
        return groupDetail;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public OptionCategories getOptionCategories() {
        return optionCategories;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public Integer getTaxId() {
        return taxId;
    }

    public MediaHolder getFirstMedia() {
        return mediaList != null && !mediaList.getMediaItems().isEmpty() ? mediaList.getMediaItems().get(0) : null;
    }

    public MediaCollection getMediaList() {
        return mediaList;
    }

    public String getImageUrl() {
        MediaHolder firstMedia = getFirstMedia();
        // Falls back to "" so callers never receive null.
        return firstMedia != null && firstMedia.getMediaUrl() != null ? firstMedia.getMediaUrl() : "";
    }

    public boolean isLive() {
        return live;
    }

    public void appendTo(int indentSize, StringBuilder sb) {
        AppUtils.appendSpaces(indentSize, sb);
        // Writes a line such as " * Soup (4.5 )" at the given indent, followed by the option
        // categories four spaces deeper.
        sb.append(" * ").append(getName()).append(" (").append(String.valueOf(price)).append(" )").append(System.lineSeparator());
        optionCategories.appendTo(indentSize + 4, sb);
    }

    public String getUnavailableMessage(Calendar cartTime) {
        // Without a scheduled cartTime, the check uses the selected location's current time.
        Calendar c = cartTime != null ? cartTime : RestaurantStore.getSelectedLocation().getNowCalendar();
        StringBuilder msgBuilder = new StringBuilder("");
        String message;

        // The location check comes first; when it fails, the group hours are not consulted.
        if (! RestaurantStore.getSelectedLocation().isOpenAt(c, CartManager.orderType)) {
            if (cartTime != null) {
                String currentTime = BusinessHours.formatDateTime(cartTime);
                // A scheduled order gets the item line followed by this question; an ASAP order
                // gets only its own question.
                message = "Do you want to change scheduled time?";
                msgBuilder.append(getName() + " is not available to order at scheduled time:" + currentTime).append("\n");
            } else {
                message = "ASAP order is not available right now. Do you want to schedule this order?";
            }
            return msgBuilder.append(message).toString();
        }

        // groupDetail is null for items whose group was not found while parsing; those follow
        // the location's hours alone.
        if (groupDetail != null && ! groupDetail.isAvailableAt(c, CartManager.orderType)) {
            String dayName = BusinessHours.dayName(c.get(Calendar.DAY_OF_WEEK));
            // The hours text comes from the group, or from its nearest ancestor with open hours,
            // for the cart's order type.
            String hours = groupDetail.getHoursText(dayName, CartManager.orderType);
            if (cartTime != null) {
                message = ". Do you want to change schedule time?";
                String currentTime = BusinessHours.formatDateTime(cartTime);
                msgBuilder.append(name + " is available between " + hours + ".").append("\n");
                msgBuilder.append(" It is not available at the current schedule time: " + currentTime + ".").append("\n");
            } else {
                message = " This item is available between " + hours + ". Do you want to schedule this order?";
                msgBuilder.append(name + " is not available to order at this time.");
            }
            return msgBuilder.append(message).toString();
        }

        // null means the item can be ordered at that time.
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ItemDetail{");
        sb.append("itemId='").append(id).append('\'');
        sb.append(", itemName='").append(name).append('\'');
        sb.append(", itemDesc='").append(description).append('\'');
        sb.append(", itemPrice=").append(getPrice());
        sb.append(", isLive=").append(isLive());
        sb.append(", itemOptionCategories count=").append(optionCategories.getCount());
        sb.append(", mediaCollection=").append(mediaList);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(getPrice());
        dest.writeString(description);
        dest.writeString(id);
    }
}
