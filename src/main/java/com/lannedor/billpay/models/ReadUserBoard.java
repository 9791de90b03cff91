/*
 * Pairs a building unit with a read status for display, where the nested enum maps each status to
 * a fixed Persian label and, for three of its five values, to a tick icon resource.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnits;

public class ReadUserBoard {

    BuildingUnits buildingUnits;
    ReadStatus  readStatus;

    public BuildingUnits getBuildingUnits() {
        return buildingUnits;
    }

    public void setBuildingUnits(BuildingUnits buildingUnits) {
        this.buildingUnits = buildingUnits;
    }

    public ReadStatus getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(ReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    public static enum ReadStatus {
        not_recive,
        recive_and_not_view,
        recive_and_view,
        archive,
        unknown;

        @Override
        public String toString() {
            // Each constant has its own branch, so the final null is returned only if a constant
            // is added without a label.
            if(this == not_recive)
                return "گرفته نشده";

            if(this == recive_and_not_view)
                return "دیده نشده";

            if(this == recive_and_view)
                return "دیده شده";

            if(this == archive)
                return "تاریخچه موجود نیست";

            if(this == unknown)
                return "نامشخص";

            return null;
        }

        /**
         * archive and unknown fall through to 0, which means no icon resource.
         */
        public int getIcon() {
            if(this == not_recive)
                return R.mipmap.double_tick_single;

            if(this == recive_and_not_view)
                return R.mipmap.double_tick_gray;

            if(this == recive_and_view)
                return R.mipmap.double_tick_blue;

            else
                return 0;
        }

    }

}
