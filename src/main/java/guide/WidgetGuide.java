/*
 * Carries one guide step, a description string and an image resource id, and implements Parcelable
 * so it can be written to and read from a Parcel.
 */
package guide;

import android.os.Parcel;
import android.os.Parcelable;

/** One step of the widget guide: its description and the image that shows it. */
public class WidgetGuide implements Parcelable {
    public String description;
    public int imageResId;

    public WidgetGuide(String description, int imageResId) {
        this.description = description;
        this.imageResId = imageResId;
    }

    /**
     * Reads in the same order writeToParcel writes, string then int; changing one order without
     * the other mixes up the fields.
     */
    protected WidgetGuide(Parcel in) {
        description = in.readString();
        imageResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(imageResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WidgetGuide> CREATOR = new Creator<WidgetGuide>() {
        @Override
        public WidgetGuide createFromParcel(Parcel in) {
            return new WidgetGuide(in);
        }

        @Override
        public WidgetGuide[] newArray(int size) {
            return new WidgetGuide[size];
        }
    };
}
