package dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

/**
 * Reads a Feature from a parcel by field id: 1 is the name, 2 an int, 3 a long. Unknown ids are
 * skipped, so newer writers stay readable.
 */
public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = n3.a_2.E(parcel);
        int intValue = 0;
        String name = null;
        // Defaults apply when a field is absent: null name, 0, and -1.
        long longValue = -1;
        while (parcel.dataPosition() < end) {
            int header = n3.a_2.y(parcel);
            int fieldId = n3.a_2.u(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        n3.a_2.D(parcel, header);
                    } else {
                        longValue = n3.a_2.B(parcel, header);
                    }
                } else {
                    intValue = n3.a_2.A(parcel, header);
                }
            } else {
                name = n3.a_2.o(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the recorded end of the object.
        n3.a_2.t(parcel, end);
        return new Feature(name, intValue, longValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}
