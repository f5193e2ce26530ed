// Stand-in for the content tracker: GraphQL over HTTP at
// https://tracker.example/graphql, the base URL the listings' assets["content-tracker"][0].data name. It counts
// views (updateElementViews) and each user's current reaction (updateElementReactions: newReaction set,
// oldReaction taken back) per element of the show, and reads them back (getElements). Queries come as
// GET ?query=… or as a POST body {"query":"…"}; every id must be the show's project, one of its events and
// an element that event has published.
package stub.server.tracker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.GraphQL;
import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.StandInServer;
import stub.server.lvis.LViSServer;

public final class ContentTracker implements Route {

    public static final String HOST = "tracker.example";

    private static ContentTracker tracker;

    private final Map<String, Integer> views = new HashMap<>();
    /** element id → user id → the user's current reaction. */
    private final Map<String, Map<String, String>> reactions = new HashMap<>();

    public static synchronized void register() {
        tracker = new ContentTracker();
        StandInServer.ROUTES.add(tracker);
    }

    public static ContentTracker tracker() {
        return tracker;
    }

    /** Views counted for the element so far. */
    public synchronized int views(String elementId) {
        return views.getOrDefault(elementId, 0);
    }

    /** Reaction name → number of users whose current reaction it is. */
    public synchronized Map<String, Integer> reactions(String elementId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String reaction : reactions.getOrDefault(elementId, Collections.emptyMap()).values()) {
            counts.merge(reaction, 1, Integer::sum);
        }
        return counts;
    }

    @Override
    public synchronized Response serve(Request request) {
        if (!request.host.equals(HOST) || !request.path.equals("/graphql")) {
            return null;
        }
        try {
            String query = request.method.equals("POST")
                    ? JsonParser.parseString(request.body).getAsJsonObject().get("query").getAsString()
                    : request.query.get("query");
            GraphQL operation = GraphQL.parse(query);
            JsonObject data = new JsonObject();
            for (GraphQL.Field field : operation.fields) {
                if (operation.mutation && field.name.equals("updateElementViews")) {
                    String element = element(field);
                    views.merge(element, 1, Integer::sum);
                    data.addProperty(field.alias, views.get(element));
                } else if (operation.mutation && field.name.equals("updateElementReactions")) {
                    data.add(field.alias, react(field));
                } else if (!operation.mutation && field.name.equals("getElements")) {
                    data.add(field.alias, elements(field));
                } else {
                    // A field this route does not know throws only when the loop reaches it, so
                    // views already counted by earlier fields of the same mutation stay counted
                    // although the answer holds only errors; a GraphQL server validates the whole
                    // document before it runs anything, and would count nothing.
                    throw new IllegalArgumentException("no field " + field.name);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return Response.json(answer.toString());
        } catch (RuntimeException e) {
            return GraphQL.errors(String.valueOf(e.getMessage()));
        }
    }

    private JsonObject react(GraphQL.Field field) {
        String element = element(field);
        String user = field.string("userId");
        if (user == null || user.isEmpty()) {
            throw new IllegalArgumentException("updateElementReactions: userId missing");
        }
        Map<String, String> users = reactions.computeIfAbsent(element, k -> new HashMap<>());
        String oldReaction = field.string("oldReaction");
        if (oldReaction != null && oldReaction.equals(users.get(user))) {
            users.remove(user);
        }
        String newReaction = field.string("newReaction");
        if (newReaction != null) {
            users.put(user, newReaction);
        }
        return counts(element);
    }

    private JsonArray elements(GraphQL.Field field) {
        String event = event(field);
        Object ids = field.args.get("elementsIds");
        List<String> asked = new ArrayList<>();
        if (ids instanceof String) {
            asked.add((String) ids);
        } else if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                asked.add(String.valueOf(id));
            }
        } else {
            throw new IllegalArgumentException("getElements: elementsIds missing");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject element : LViSServer.show().published().get(event)) {
            if (asked.contains(element.get("id").getAsString())) {
                found.add(element);
            }
        }
        String sortBy = field.string("sortBy");
        if (sortBy != null && !sortBy.matches("(reverse)?PublishedAt")) {
            throw new IllegalArgumentException("getElements: no sort " + sortBy);
        }
        if (sortBy != null) {
            found.sort((a, b) -> Long.compare(a.get("published_at").getAsLong(), b.get("published_at").getAsLong())
                    * (sortBy.startsWith("reverse") ? -1 : 1));
        }
        Object limit = field.args.get("limit");
        JsonArray answer = new JsonArray();
        for (JsonObject element : found) {
            if (limit instanceof Long && answer.size() >= (Long) limit) {
                break;
            }
            String id = element.get("id").getAsString();
            JsonObject item = new JsonObject();
            for (GraphQL.Field wanted : field.selection == null ? Collections.<GraphQL.Field>emptyList() : field.selection) {
                switch (wanted.name) {
                    case "elementId":
                        item.addProperty(wanted.alias, id);
                        break;
                    case "eventId":
                        item.addProperty(wanted.alias, event);
                        break;
                    case "views":
                        item.addProperty(wanted.alias, views(id));
                        break;
                    case "reactions":
                        item.add(wanted.alias, counts(id));
                        break;
                    default:
                        throw new IllegalArgumentException("getElements: no field " + wanted.name);
                }
            }
            answer.add(item);
        }
        return answer;
    }

    private JsonObject counts(String element) {
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, Integer> count : reactions(element).entrySet()) {
            counts.addProperty(count.getKey(), count.getValue());
        }
        return counts;
    }

    /** The event id of the field, checked against the show's project and events. */
    private static String event(GraphQL.Field field) {
        LViSServer show = LViSServer.show();
        if (!show.uuid.equals(field.string("projectId"))) {
            throw new IllegalArgumentException(field.name + ": unknown projectId " + field.args.get("projectId"));
        }
        String event = field.string("eventId");
        if (!show.published().containsKey(event)) {
            throw new IllegalArgumentException(field.name + ": unknown eventId " + event);
        }
        return event;
    }

    /** The element id of the field, which must be published in the field's event. */
    private static String element(GraphQL.Field field) {
        String event = event(field);
        String element = field.string("elementId");
        for (JsonObject published : LViSServer.show().published().get(event)) {
            if (published.get("id").getAsString().equals(element)) {
                return element;
            }
        }
        throw new IllegalArgumentException(field.name + ": no element " + element + " in event " + event);
    }
}
