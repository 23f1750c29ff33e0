/*
 * Rebuilds a Feature from a Parcel written in SafeParcel layout. The object header gives the end
 * position, each field header is then read and dispatched by field id until that end, and
 * ensureAtEnd checks that reading stopped exactly there.
 */
package dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int intValue = 0;
        String name = null;
        // Defaults if a field is absent: null name, 0 for field 2 and -1 for field 3.
        long longValue = -1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Unrecognised field ids are skipped, so parcels carrying extra fields
                        // still decode.
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        longValue = SafeParcelReader.readLong(parcel, header);
                    }
                } else {
                    intValue = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                name = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Feature(name, intValue, longValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}
