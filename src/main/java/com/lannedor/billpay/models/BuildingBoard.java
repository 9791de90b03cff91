/*
 * Writes a notice into a Parcel and reads it back in the same field order, so the two methods must
 * change together. A missing date is written as -1 and a missing type as a null name, and both
 * come back as null. getImage picks the notice icon, taking it from the budget's decrease types
 * for all kinds but message.
 */
package com.lannedor.billpay.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannedor.billpay.R;

import java.util.Date;

/**
 * A notice on a building's board. It is handed to NewBoardActivity as a Parcelable extra when a
 * notice is edited. spId is the server's id; status tells whether the notice is seen.
 */
public class BuildingBoard implements Parcelable {

    /**
     * The kinds of notice the server sends; each has its icon. The cost kinds use the icons of the
     * matching decrease types of the budget.
     */
    public enum BoardType {
        /**
         * Every name but message must also exist in BuildingCredit.DecreaseBudgetType, or getImage
         * throws IllegalArgumentException from valueOf.
         */
        message, bill_payment, building_cost, installment, debt, other;

        public int getImage() {
            if (this == message)
                return R.mipmap.icon_apartment_board;
            // Looks up the decrease type of the same name, for example debt gives
            // DecreaseBudgetType.debt and its icon.
            return BuildingCredit.DecreaseBudgetType.valueOf(name()).getIcon();
        }
    }

    long spId;
    long buildingId;
    String title;
    String description;
    Date date;
    boolean status;
    BoardType type;

    public BuildingBoard() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    protected BuildingBoard(Parcel in) {
        spId = in.readLong();
        buildingId = in.readLong();
        title = in.readString();
        description = in.readString();
        long time = in.readLong();
        // -1 is kept to mean no date, matching writeToParcel.
        date = time == -1 ? null : new Date(time);
        status = in.readByte() != 0;
        String typeName = in.readString();
        // The type travels by name, so reordering the enum does not change what comes back.
        type = typeName == null ? null : BoardType.valueOf(typeName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(spId);
        dest.writeLong(buildingId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeLong(date == null ? -1 : date.getTime());
        // Status is stored as a byte 1 or 0 and read back as true for any nonzero value.
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(type == null ? null : type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so the system can rebuild the notice from the extra.
     */
    public static final Creator<BuildingBoard> CREATOR = new Creator<BuildingBoard>() {
        @Override
        public BuildingBoard createFromParcel(Parcel in) {
            return new BuildingBoard(in);
        }

        @Override
        public BuildingBoard[] newArray(int size) {
            return new BuildingBoard[size];
        }
    };

    public long getSpId() {
        return spId;
    }

    public void setSpId(long spId) {
        this.spId = spId;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public BoardType getType() {
        return type;
    }

    public void setType(BoardType type) {
        this.type = type;
    }
}
