/*
 * Stores an unsent post: a photo list, its text and author, stamped when built. It passes between
 * Android components as a Parcelable and can also be serialized. Two drafts count as equal only
 * when their ids match.
 */
package com.tortatix.app.picisx.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.util.TimeFormatter;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;

import java.io.Serializable;
import java.util.List;

public class Draft implements Parcelable, Serializable {

    @Expose
    public long id;

    @Expose
    public List<PhotoInfo> photos;

    @Expose
    public String description;

    @Expose
    public User author;

    @Expose
    public long timestamp;

    /**
     * The id is the System.nanoTime reading at creation and is the draft's identity for equals,
     * hashCode and getKey. The timestamp is TimeFormatter's conversion of the current wall-clock
     * milliseconds.
     */
    public Draft(List<PhotoInfo> photos, String description, User user) {
        this.id = System.nanoTime();
        this.photos = photos;
        this.description = description;
        this.author = user;
        this.timestamp = TimeFormatter.toTimestamp(System.currentTimeMillis());
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: id, photos, description,
     * timestamp. Changing one side without the other shifts every later value.
     */
    protected Draft(Parcel in) {
        id = in.readLong();
        photos = in.createTypedArrayList(PhotoInfo.CREATOR);
        description = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Draft draft = (Draft)o;

        return id == draft.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, as Long.hashCode
        // does. For id 2^32 + 5 the halves are 1 and 5, giving 4.
        return (int)(id ^ (id >>> 32));
    }

    public String getKey() {
        return id + "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeTypedList(photos);
        dest.writeString(description);
        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator<Draft> CREATOR = new Parcelable.Creator<Draft>() {
        @Override
        public Draft createFromParcel(Parcel source) {
            return new Draft(source);
        }

        @Override
        public Draft[] newArray(int size) {
            return new Draft[size];
        }
    };
}
