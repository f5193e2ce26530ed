// Stand-in for the discover search of the LViS project host:
// GET https://{host}/search?query={<key>:getElements(projectId:"…", tag:"…"[, limit:N][, sortBy:…]) {fields} …}.
// Each aliased field lists the show's published elements (every event, history and live) tagged with the tag
// (custom field tags[].tag), in publishing order or sorted by publishedAt / reversePublishedAt / title, at
// most limit of them. Element fields: elementId, title (title_text), contentType, heroImageUrl (title_image),
// tags, topics (the topic_* custom fields set to true), eventId.
package stub.server.discover;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stub.server.GraphQL;
import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.StandInServer;
import stub.server.lvis.LViSServer;

public final class DiscoverSearch implements Route {

    public static synchronized void register() {
        StandInServer.ROUTES.add(new DiscoverSearch());
    }

    @Override
    public Response serve(Request request) {
        LViSServer show = LViSServer.show();
        if (!request.host.equals(show.host) || !request.path.equals("/search")) {
            return null;
        }
        try {
            GraphQL query = GraphQL.parse(request.query.get("query"));
            if (query.mutation) {
                throw new IllegalArgumentException("the search takes queries only");
            }
            JsonObject data = new JsonObject();
            for (GraphQL.Field field : query.fields) {
                if (!field.name.equals("getElements")) {
                    throw new IllegalArgumentException("no field " + field.name);
                }
                data.add(field.alias, search(show, field));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return Response.json(answer.toString());
        } catch (RuntimeException e) {
            return GraphQL.errors(String.valueOf(e.getMessage()));
        }
    }

    private static JsonArray search(LViSServer show, GraphQL.Field field) {
        if (!show.uuid.equals(field.string("projectId"))) {
            throw new IllegalArgumentException("getElements: unknown projectId " + field.args.get("projectId"));
        }
        String tag = field.string("tag");
        if (tag == null) {
            throw new IllegalArgumentException("getElements: tag missing");
        }
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> event : show.published().entrySet()) {
            for (JsonObject element : event.getValue()) {
                JsonObject fields = customFields(element);
                if (tags(fields).contains(tag)) {
                    element.addProperty("event_id", event.getKey());
                    found.add(element);
                }
            }
        }
        String sortBy = field.string("sortBy");
        if (sortBy != null) {
            found.sort(order(sortBy));
        }
        Object limit = field.args.get("limit");
        if (limit instanceof Long && found.size() > (Long) limit) {
            found = found.subList(0, (int) (long) (Long) limit);
        }
        JsonArray answer = new JsonArray();
        for (JsonObject element : found) {
            answer.add(describe(element, field.selection));
        }
        return answer;
    }

    private static Comparator<JsonObject> order(String sortBy) {
        Comparator<JsonObject> published = Comparator.comparingLong(e -> e.get("published_at").getAsLong());
        switch (sortBy) {
            case "publishedAt":
                return published;
            case "reversePublishedAt":
                return published.reversed();
            case "title":
                return Comparator.comparing(e -> text(customFields(e), "title_text"));
            default:
                throw new IllegalArgumentException("getElements: no sort " + sortBy);
        }
    }

    private static JsonObject describe(JsonObject element, List<GraphQL.Field> selection) {
        JsonObject fields = customFields(element);
        JsonObject item = new JsonObject();
        for (GraphQL.Field wanted : selection == null ? new ArrayList<GraphQL.Field>() : selection) {
            switch (wanted.name) {
                case "elementId":
                    item.add(wanted.alias, element.get("id"));
                    break;
                case "title":
                    item.addProperty(wanted.alias, text(fields, "title_text"));
                    break;
                case "contentType":
                    item.add(wanted.alias, element.get("content_type"));
                    break;
                case "heroImageUrl":
                    item.addProperty(wanted.alias, text(fields, "title_image"));
                    break;
                case "tags":
                    item.add(wanted.alias, array(tags(fields)));
                    break;
                case "topics":
                    List<String> topics = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
                        if (entry.getKey().startsWith("topic_") && entry.getValue().getAsBoolean()) {
                            topics.add(entry.getKey().substring("topic_".length()));
                        }
                    }
                    item.add(wanted.alias, array(topics));
                    break;
                case "eventId":
                    item.add(wanted.alias, element.get("event_id"));
                    break;
                default:
                    throw new IllegalArgumentException("getElements: no field " + wanted.name);
            }
        }
        return item;
    }

    /** The element's custom fields in the default locale "all". */
    private static JsonObject customFields(JsonObject element) {
        JsonObject fields = element.has("custom_fields") ? element.getAsJsonObject("custom_fields") : new JsonObject();
        return fields.has("all") ? fields.getAsJsonObject("all") : fields;
    }

    private static List<String> tags(JsonObject fields) {
        List<String> tags = new ArrayList<>();
        if (fields.has("tags")) {
            for (JsonElement tag : fields.getAsJsonArray("tags")) {
                tags.add(tag.getAsJsonObject().get("tag").getAsString());
            }
        }
        return tags;
    }

    private static String text(JsonObject fields, String key) {
        return fields.has(key) ? fields.get(key).getAsString() : "";
    }

    private static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }
}
