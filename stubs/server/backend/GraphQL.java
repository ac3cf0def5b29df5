package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's GraphQL executor: it reads an operation's document (its fields, aliases,
 * arguments, variables, fragments and inline fragments) and answers it from the object graph that
 * {@link Backend} keeps. Each object there is a JSON object with its {@code __typename} (and, in
 * {@code __is}, the interfaces and unions that it belongs to, which type conditions may name); a
 * field's value is the object's member of that name, or null where it keeps none. The root fields
 * (and the mutations) are Backend's: it resolves them from their arguments.
 */
final class GraphQL {

    /**
     * Resolves a root field of the operation from its arguments; null when the backend has no such
     * field. Asked too (with the object's type name for the operation type) for an object's field
     * that takes arguments, where null means the object's own member of that name.
     */
    interface Root {
        JsonElement field(String operationType, String name, Map<String, JsonElement> arguments);
    }

    static final class Field {
        final String alias;
        final String name;
        final Map<String, Object> arguments = new LinkedHashMap<>();
        final List<Object> selections;

        Field(String alias, String name, List<Object> selections) {
            this.alias = alias;
            this.name = name;
            this.selections = selections;
        }
    }

    /** An inline fragment or a fragment spread: its type condition (null for none) and its selections, or the spread's name. */
    static final class Fragment {
        String typeCondition;
        List<Object> selections;
        String spread;
    }

    private static final class Variable {
        final String name;

        Variable(String name) {
            this.name = name;
        }
    }

    private final String text;
    private int at;
    private final Map<String, Fragment> fragments = new HashMap<>();
    private String operationType = "query";
    private List<Object> operation;
    private final JsonObject variables;
    private Root root;

    private GraphQL(String document, JsonObject variables) {
        this.text = document;
        this.variables = variables == null ? new JsonObject() : variables;
        while (skip() < text.length()) {
            if (text.charAt(at) == '{') {
                operation = selectionSet();
                continue;
            }
            String keyword = name();
            if (keyword.equals("fragment")) {
                String fragmentName = name();
                expectWord("on");
                Fragment fragment = new Fragment();
                fragment.typeCondition = name();
                fragment.selections = selectionSet();
                fragments.put(fragmentName, fragment);
            } else {
                operationType = keyword;
                if (peek() != '(' && peek() != '{') name();
                if (peek() == '(') balanced('(', ')');
                operation = selectionSet();
            }
        }
    }

    /** Answers the request's document with its variables: the response's "data" object. */
    static JsonObject execute(String document, JsonObject variables, Root root) {
        GraphQL query = new GraphQL(document, variables);
        query.root = root;
        JsonObject data = new JsonObject();
        for (Map.Entry<String, List<Field>> entry : query.collect(query.operation, null).entrySet()) {
            Field field = entry.getValue().get(0);
            JsonElement value = root.field(query.operationType, field.name, query.arguments(field));
            if (value == null) throw new IllegalArgumentException("no field " + field.name + " on " + query.operationType);
            data.add(entry.getKey(), query.complete(value, entry.getValue()));
        }
        return data;
    }

    /** The field's arguments, with the request's variables put in. */
    private Map<String, JsonElement> arguments(Field field) {
        Map<String, JsonElement> arguments = new LinkedHashMap<>();
        field.arguments.forEach((name, given) -> arguments.put(name, value(given)));
        return arguments;
    }

    /** The value of a field for its selections: objects keep the selected fields, lists each element's. */
    private JsonElement complete(JsonElement value, List<Field> fields) {
        if (value == null || value.isJsonNull()) return JsonNull.INSTANCE;
        if (value.isJsonArray()) {
            JsonArray list = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) list.add(complete(element, fields));
            return list;
        }
        if (!value.isJsonObject()) return value;
        JsonObject object = value.getAsJsonObject();
        List<Object> selections = new ArrayList<>();
        for (Field field : fields) if (field.selections != null) selections.addAll(field.selections);
        if (selections.isEmpty()) return value;
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, List<Field>> entry : collect(selections, object).entrySet()) {
            Field field = entry.getValue().get(0);
            Map<String, JsonElement> arguments = arguments(field);
            JsonElement resolved = arguments.isEmpty() ? null : root.field(object.get("__typename").getAsString(), field.name, arguments);
            JsonElement member = resolved != null ? resolved : field.name.equals("__typename") ? object.get("__typename") : object.get(field.name);
            answer.add(entry.getKey(), complete(member, entry.getValue()));
        }
        return answer;
    }

    /** The fields that the selections ask of an object (null: the root), by response name, with fragments merged in. */
    private Map<String, List<Field>> collect(List<Object> selections, JsonObject object) {
        Map<String, List<Field>> fields = new LinkedHashMap<>();
        collect(selections, object, fields);
        return fields;
    }

    private void collect(List<Object> selections, JsonObject object, Map<String, List<Field>> fields) {
        for (Object selection : selections) {
            if (selection instanceof Field) {
                Field field = (Field) selection;
                fields.computeIfAbsent(field.alias, k -> new ArrayList<>()).add(field);
            } else {
                Fragment fragment = (Fragment) selection;
                if (fragment.spread != null) fragment = fragments.get(fragment.spread);
                if (object == null || applies(fragment.typeCondition, object)) collect(fragment.selections, object, fields);
            }
        }
    }

    private static boolean applies(String typeCondition, JsonObject object) {
        if (typeCondition == null || typeCondition.equals(object.get("__typename").getAsString())) return true;
        return object.has("__is") && object.getAsJsonArray("__is").contains(new JsonPrimitive(typeCondition));
    }

    private JsonElement value(Object value) {
        if (value instanceof Variable) {
            JsonElement given = variables.get(((Variable) value).name);
            return given == null ? JsonNull.INSTANCE : given;
        }
        if (value instanceof List) {
            JsonArray list = new JsonArray();
            for (Object element : (List<?>) value) list.add(value(element));
            return list;
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            ((Map<?, ?>) value).forEach((name, element) -> object.add((String) name, value(element)));
            return object;
        }
        return (JsonElement) value;
    }

    // The document's grammar (the parts that the app's operations use).

    private List<Object> selectionSet() {
        expect('{');
        List<Object> selections = new ArrayList<>();
        while (peek() != '}') {
            if (text.startsWith("...", at)) {
                at += 3;
                Fragment fragment = new Fragment();
                if (peek() == '{') {
                    fragment.selections = selectionSet();
                } else {
                    String word = name();
                    if (word.equals("on")) {
                        fragment.typeCondition = name();
                        fragment.selections = selectionSet();
                    } else {
                        fragment.spread = word;
                    }
                }
                selections.add(fragment);
                continue;
            }
            String alias = name();
            String name = alias;
            if (peek() == ':') {
                at++;
                name = name();
            }
            Map<String, Object> arguments = new LinkedHashMap<>();
            if (peek() == '(') {
                at++;
                while (peek() != ')') {
                    String argument = name();
                    expect(':');
                    arguments.put(argument, literal());
                }
                at++;
            }
            Field field = new Field(alias, name, peek() == '{' ? selectionSet() : null);
            field.arguments.putAll(arguments);
            selections.add(field);
        }
        at++;
        return selections;
    }

    private Object literal() {
        char c = peek();
        if (c == '$') {
            at++;
            return new Variable(name());
        }
        if (c == '[') {
            at++;
            List<Object> list = new ArrayList<>();
            while (peek() != ']') list.add(literal());
            at++;
            return list;
        }
        if (c == '{') {
            at++;
            Map<String, Object> object = new LinkedHashMap<>();
            while (peek() != '}') {
                String name = name();
                expect(':');
                object.put(name, literal());
            }
            at++;
            return object;
        }
        if (c == '"') {
            int end = text.indexOf('"', at + 1);
            while (text.charAt(end - 1) == '\\') end = text.indexOf('"', end + 1);
            JsonElement string = JsonParser.parseString(text.substring(at, end + 1));
            at = end + 1;
            return string;
        }
        int start = at;
        while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || "_-.+".indexOf(text.charAt(at)) >= 0)) at++;
        String word = text.substring(start, at);
        if (word.equals("null")) return JsonNull.INSTANCE;
        if (word.equals("true") || word.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(word));
        if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '-') return JsonParser.parseString(word);
        return new JsonPrimitive(word);
    }

    private void balanced(char open, char close) {
        int depth = 0;
        do {
            char c = text.charAt(at++);
            if (c == open) depth++;
            if (c == close) depth--;
        } while (depth > 0);
    }

    private String name() {
        skip();
        int start = at;
        while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) at++;
        if (start == at) throw new IllegalArgumentException("a name expected at " + at + " of " + text);
        return text.substring(start, at);
    }

    private void expectWord(String word) {
        if (!name().equals(word)) throw new IllegalArgumentException("'" + word + "' expected before " + at);
    }

    private void expect(char c) {
        if (peek() != c) throw new IllegalArgumentException("'" + c + "' expected at " + at + " of " + text);
        at++;
    }

    private char peek() {
        skip();
        return text.charAt(at);
    }

    /** Skips white space, commas and comments; returns the position. */
    private int skip() {
        while (at < text.length()) {
            char c = text.charAt(at);
            if (c == '#') {
                while (at < text.length() && text.charAt(at) != '\n') at++;
            } else if (Character.isWhitespace(c) || c == ',') {
                at++;
            } else {
                break;
            }
        }
        return at;
    }
}
