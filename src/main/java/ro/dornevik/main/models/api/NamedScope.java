/*
 * Holds a name and a scope string read from a JSON object; each is an empty string when its key is
 * missing, and neither changes after construction.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class NamedScope implements Serializable {
    private static final long serialVersionUID = -9009515371619003557L;

    private String name;
    private String scope;

    public NamedScope(JSONObject namedScopeJSON) {
        this.name = namedScopeJSON.optString("name");
        this.scope = namedScopeJSON.optString("scope");
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }
}
