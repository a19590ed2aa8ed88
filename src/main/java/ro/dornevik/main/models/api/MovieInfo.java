/*
 * Reads four movie details from JSON. Any of them that is missing, empty or the text "null" is
 * stored as null, so the getters return either real text or null.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class MovieInfo implements Serializable
{
    private static final long serialVersionUID = 6388477222094239989L;
    private String rating;
    private String genre;
    private String actors;
    private String director;

    public MovieInfo(JSONObject obj)
    {
        // For example, "rating": "" and "rating": "NULL" both end up null, while "PG" is kept. The
        // same rule repeats for genre, director and actors.
        rating = obj.optString("rating");
        if (rating != null && (rating.isEmpty() || rating.compareToIgnoreCase("null") == 0))
            rating = null;
        genre = obj.optString("genre");
        if (genre != null && (genre.isEmpty() || genre.compareToIgnoreCase("null") == 0))
            genre = null;
        director = obj.optString("director");
        if (director != null && (director.isEmpty() || director.compareToIgnoreCase("null") == 0))
            director = null;
        actors = obj.optString("actors");
        if (actors != null && (actors.isEmpty() || actors.compareToIgnoreCase("null") == 0))
            actors = null;
    }

    public String getRating()
    {
        return this.rating;
    }

    public String getGenre()
    {
        return this.genre;
    }

    public String getDirector()
    {
        return this.director;
    }

    public String getActors()
    {
        return this.actors;
    }
}
