// Stand-in for SublimePicker's SublimeOptions (com.appeaser.sublimepickerlibrary), which no served
// registry holds: how a SublimePicker is set up, passed to the picker's fragment as an argument.
// The stand-in picker offers just the single-date picker that the app asks for.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class SublimeOptions implements Parcelable {

    public static final int ACTIVATE_DATE_PICKER = 0x01;

    public enum Picker {
        DATE_PICKER
    }

    private Picker pickerToShow = Picker.DATE_PICKER;
    private boolean canPickDateRange = false;
    private int displayOptions = ACTIVATE_DATE_PICKER;

    public SublimeOptions() {
    }

    private SublimeOptions(Parcel in) {
        pickerToShow = Picker.valueOf(in.readString());
        canPickDateRange = in.readInt() == 1;
        displayOptions = in.readInt();
    }

    public void setPickerToShow(Picker pickerToShow) {
        this.pickerToShow = pickerToShow;
    }

    public void setCanPickDateRange(boolean canPickDateRange) {
        this.canPickDateRange = canPickDateRange;
    }

    public void setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pickerToShow.name());
        dest.writeInt(canPickDateRange ? 1 : 0);
        dest.writeInt(displayOptions);
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
