// Stand-in for the Facebook SDK 3.x Graph request (com.facebook.Request). There is no Graph server here: a request
// made with an open session answers from the session's local user. GET "me" (or the user's id) answers the
// user's fields and GET "me/<edge>" the objects on that edge; POST "me/<edge>", which needs the publish_actions
// permission, adds an object made of the request's parameters to the edge and answers its new id.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    /**
     * The request's parameters; changes to them go with the request.
     */
    public Bundle getParameters() {
        return parameters;
    }

    Response executeAndWait() {
        if (session == null || !session.getState().isOpened()) {
            return failure("Session: the session is not open");
        }
        try {
            JSONObject user = session.localUser();
            String[] path = graphPath.replaceAll("^/+|/+$", "").split("/");
            if (!("me".equals(path[0]) || user.getString("id").equals(path[0])) || path.length > 2) {
                return failure("Unknown path components: /" + graphPath);
            }
            if (httpMethod == HttpMethod.GET) {
                if (path.length == 1) {
                    return new Response(user, null);
                }
                return new Response(new JSONObject().put("data", session.edge(path[1])), null);
            }
            if (!session.getPermissions().contains("publish_actions")) {
                return failure("Publishing needs the publish_actions permission");
            }
            if (path.length == 1) {
                return failure("Unsupported post request: /" + graphPath);
            }
            synchronized (session) {
                JSONArray objects = session.edge(path[1]);
                JSONObject object = new JSONObject();
                String id = user.getString("id") + "_" + (objects.length() + 1);
                object.put("id", id);
                for (String key : parameters.keySet()) {
                    Object value = parameters.get(key);
                    if (value instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) value;
                        object.put(key, new JSONObject().put("width", bitmap.getWidth()).put("height", bitmap.getHeight()));
                    } else {
                        object.put(key, String.valueOf(value));
                    }
                }
                objects.put(object);
                session.saveEdge(path[1], objects);
                return new Response(new JSONObject().put("id", id), null);
            }
        } catch (JSONException e) {
            return failure(e.getMessage());
        }
    }

    private static Response failure(String message) {
        return new Response(null, new FacebookRequestError(message));
    }

    public interface Callback {

        void onCompleted(Response response);
    }
}
