package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of GraphQL the app's clients write (content tracker, discover search): one operation,
 * "{…}", "query{…}" or "mutation{…}", of fields with an optional alias, arguments and selection.
 * Argument values: strings in double or single quotes, numbers, bare names (enums, true, false)
 * and lists. A query outside that part throws IllegalArgumentException with the reason.
 */
public final class GraphQL {

    public static final class Field {
        public final String alias;
        public final String name;
        public final Map<String, Object> args = new LinkedHashMap<>();
        /** Null when the field has no selection set. */
        public List<Field> selection;

        Field(String alias, String name) {
            this.alias = alias;
            this.name = name;
        }

        /** The string argument, or null when absent; throws when it is not a string or a name. */
        public String string(String arg) {
            Object value = args.get(arg);
            if (value != null && !(value instanceof String)) {
                throw new IllegalArgumentException(name + ": " + arg + " must be a string");
            }
            return (String) value;
        }

        public boolean selects(String field) {
            if (selection == null) {
                return false;
            }
            for (Field f : selection) {
                if (f.name.equals(field)) {
                    return true;
                }
            }
            return false;
        }
    }

    public final boolean mutation;
    public final List<Field> fields;

    private final String text;
    private int pos;

    public static GraphQL parse(String text) {
        return new GraphQL(text);
    }

    private GraphQL(String text) {
        this.text = text == null ? "" : text;
        skip();
        // Unlike GraphQL, no operation name, variable definitions, directives or fragments are
        // read: query Q{a} throws at the Q.
        String operation = this.text.startsWith("{", pos) ? "query" : name();
        if (!operation.equals("query") && !operation.equals("mutation")) {
            throw error("unknown operation " + operation);
        }
        mutation = operation.equals("mutation");
        skip();
        fields = selection();
        skip();
        if (pos < this.text.length()) {
            throw error("text after the operation");
        }
    }

    private List<Field> selection() {
        expect('{');
        List<Field> list = new ArrayList<>();
        while (!peek('}')) {
            String first = name();
            Field field;
            if (peek(':')) {
                pos++;
                field = new Field(first, name());
            } else {
                field = new Field(first, first);
            }
            if (peek('(')) {
                pos++;
                while (!peek(')')) {
                    String arg = name();
                    expect(':');
                    field.args.put(arg, value());
                    if (peek(',')) {
                        pos++;
                    }
                }
                pos++;
            }
            if (peek('{')) {
                field.selection = selection();
            }
            list.add(field);
            if (peek(',')) {
                pos++;
            }
        }
        pos++;
        return list;
    }

    private Object value() {
        skip();
        if (pos >= text.length()) {
            throw error("value expected");
        }
        char c = text.charAt(pos);
        if (c == '"' || c == '\'') {
            StringBuilder value = new StringBuilder();
            pos++;
            while (pos < text.length() && text.charAt(pos) != c) {
                // Unlike GraphQL strings, a backslash only keeps the character after it, so \n
                // gives n and unicode escapes are not decoded.
                if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
                    pos++;
                }
                value.append(text.charAt(pos++));
            }
            if (pos >= text.length()) {
                throw error("unterminated string");
            }
            pos++;
            return value.toString();
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            while (!peek(']')) {
                list.add(value());
                if (peek(',')) {
                    pos++;
                }
            }
            pos++;
            return list;
        }
        // Unlike GraphQL, there is no exponent: in 1e5 the number stops at the e, which is then
        // read as the start of a name.
        if (c == '-' || Character.isDigit(c)) {
            int start = pos++;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            String number = text.substring(start, pos);
            return number.contains(".") ? (Object) Double.valueOf(number) : (Object) Long.valueOf(number);
        }
        // Bare names stay strings, so true, false and null arrive as those words, not as a boolean
        // or null.
        return name();
    }

    private String name() {
        skip();
        int start = pos;
        // Names may start with a digit and use any Unicode letter, which GraphQL names may not.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw error("name expected");
        }
        return text.substring(start, pos);
    }

    private boolean peek(char c) {
        skip();
        if (pos >= text.length()) {
            throw error("'" + c + "' or more expected");
        }
        return text.charAt(pos) == c;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String reason) {
        return new IllegalArgumentException("GraphQL: " + reason + " at " + pos);
    }

    /** A GraphQL error answer: {"errors":[{"message"}]} with status 400. */
    public static Response errors(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return Response.json(400, body.toString());
    }
}
