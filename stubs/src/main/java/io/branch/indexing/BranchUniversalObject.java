// Stand-in for Branch's BranchUniversalObject: the content's id, title, description, image and
// metadata (a Parcelable, as the app passes it in a Bundle). generateShortUrl answers with the
// link's fallback page (see Branch).
package io.branch.indexing;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject implements Parcelable {

    private String canonicalIdentifier;
    private String title;
    private String description;
    private String imageUrl;
    private final HashMap<String, String> metadata = new HashMap<String, String>();

    public BranchUniversalObject() {
    }

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        // Unlike Branch's own class, which builds the link from this object's content, this stub
        // ignores the context and every field set here and hands only the link properties to the
        // Branch stub.
        Branch.getInstance().generateShortUrl(linkProperties, callback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(canonicalIdentifier);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeSerializable(metadata);
    }

    @SuppressWarnings("unchecked")
    private BranchUniversalObject(Parcel in) {
        canonicalIdentifier = in.readString();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        metadata.putAll((HashMap<String, String>) in.readSerializable());
    }

    public static final Creator<BranchUniversalObject> CREATOR = new Creator<BranchUniversalObject>() {
        @Override
        public BranchUniversalObject createFromParcel(Parcel in) {
            return new BranchUniversalObject(in);
        }

        @Override
        public BranchUniversalObject[] newArray(int size) {
            return new BranchUniversalObject[size];
        }
    };
}
