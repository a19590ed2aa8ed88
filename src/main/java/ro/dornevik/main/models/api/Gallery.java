/*
 * Parses an image list into three parallel lists of full-size URLs, thumbnail URLs and captions.
 * Index i in each list refers to the same picture.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery implements Serializable
{
    private static final long serialVersionUID = 739149710224565428L;
    private ArrayList<String> largeImages = new ArrayList<>();
    private ArrayList<String> thumbImages = new ArrayList<>();
    private ArrayList<String> captions = new ArrayList<>();

    /**
     * An element may be an object with "original", "thumb" and an optional "title". It may also be
     * a plain string, which then serves as both the large and the thumb URL, with a null caption.
     */
    public Gallery(JSONArray arr)
    {
        if (arr != null)
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null && obj.optString("original") != null)
                {
                    this.largeImages.add(obj.optString("original"));
                    this.thumbImages.add(obj.optString("thumb"));
                    this.captions.add(obj.optString("title", null));
                }
                else
                {
                    this.largeImages.add(arr.optString(i));
                    this.thumbImages.add(arr.optString(i));
                    this.captions.add(null);
                }
            }
        // An empty or missing array leaves thumbImages null rather than empty, so callers of
        // getThumbImages must check for null. The other two lists stay empty.
        if (this.thumbImages.size() == 0)
            this.thumbImages = null;
    }

    public ArrayList<String> getLargeImages()
    {
        return this.largeImages;
    }

    public ArrayList<String> getThumbImages()
    {
        return this.thumbImages;
    }

    public ArrayList<String> getCaptions()
    {
        return this.captions;
    }
}
