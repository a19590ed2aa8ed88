/*
 * Turns the JSON for one incident response into a serializable model. The constructor first picks
 * which nested object to read, and that choice sets the response type. It then copies the text
 * fields and user profile from that object and wraps each entry of its "assets" array in an Asset.
 * Each Asset sorts its file into a type, and toUri turns that type into something displayable.
 */
package ro.dornevik.main.models.incidents;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.UserProfile;

/**
 * A response posted on an incident, built from its JSON representation.
 */
public class IncidentResponse implements Serializable {

    private static final long serialVersionUID = -7454536837807189146L;
    private int id;

    public ResponseType getType() {
        return type;
    }

    private ResponseType type;

    public String getCreatedAt() {
        return createdAt;
    }

    private String createdAt;

    public String getMessage() {
        return message;
    }

    private String message;

    public UserProfile getUser() {
        return user;
    }

    private UserProfile user;

    public ArrayList<Asset> getAssets() {
        return assets;
    }

    public enum ResponseType {
        USER_RESPONSE, EMPLOYEE_RESPONSE;
    }

    private ArrayList<Asset> assets = new ArrayList<Asset>();

    /**
     * A wrapper that has an "employee_response" key is read as an employee response, even if
     * "user_response" is also present; any other wrapper is read from "user_response".
     */
    IncidentResponse(JSONObject obj) {
        JSONObject responseObj;
        if (obj.has("employee_response")) {
            responseObj = obj.optJSONObject("employee_response");
            type = ResponseType.EMPLOYEE_RESPONSE;
        }
        else {
            responseObj = obj.optJSONObject("user_response");
            type = ResponseType.USER_RESPONSE;
        }

        id = responseObj.optInt("id");
        createdAt = responseObj.optString("created_at");
        message = responseObj.optString("message");
        user = new UserProfile(responseObj.optJSONObject("user"));

        // optJSONArray yields null when "assets" is missing or not an array, and the list then
        // stays empty.
        JSONArray assetsJSONArray = responseObj.optJSONArray("assets");
        if (assetsJSONArray != null) {
            for (int i = 0; i < assetsJSONArray.length(); i += 1) {
                JSONObject jsonAsset = assetsJSONArray.optJSONObject(i);
                assets.add(new Asset(jsonAsset));
            }
        }
    }

    public static class Asset implements Serializable {


        private static final long serialVersionUID = 1760139948859875118L;


        private FileType type;

        private String fileUrl;

        public static enum FileType {
            IMAGE,
            PDF,
            UNKNOWN
        }

        /**
         * The match is exact and case-sensitive, so "Image" or a missing key gives UNKNOWN, just
         * as any other value does.
         */
        private Asset(JSONObject obj) {
            String fileTypeString = obj.optString("file_type");

            if(fileTypeString.equals("image")) {
                type = FileType.IMAGE;
            }
            else if(fileTypeString.equals("pdf")) {
                type = FileType.PDF;
            }
            else {
                type = FileType.UNKNOWN;
            }

            fileUrl = obj.optString("file_url");
        }

        public FileType getType() {
            return type;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        /**
         * Only images point at their real file. A PDF or unknown asset gets a "res"-scheme Uri
         * whose path is the decimal id of an app drawable icon, so it refers to a local icon
         * rather than to the remote file.
         */
        public Uri toUri() {
            return type == FileType.IMAGE ? Uri.parse(fileUrl) : new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(
                    type == FileType.PDF ?
                    R.drawable.file_icon_pdf :
                    R.drawable.file_icon_unknown)
                )
                .build();
        }
    }

}
