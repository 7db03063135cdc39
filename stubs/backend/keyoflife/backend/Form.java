// Stand-in for the Key of Life backend, which can't be had here: the request-body parsing the
// real server does. Reads application/x-www-form-urlencoded bodies (OkHttp FormBody) and
// multipart/form-data bodies (OkHttp MultipartBody: parts with Content-Disposition name= and an
// optional filename=, file parts typed image/*).
package keyoflife.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {
    /** One form field: a text value, or a file when filename is set. */
    static final class Part {
        final String name, filename, type;
        final byte[] data;

        Part(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }

        boolean isFile() {
            return filename != null;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);

    final List<Part> parts = new ArrayList<>();

    static Form parse(String contentType, byte[] body) {
        Form f = new Form();
        if (body == null || body.length == 0) return f;
        String ct = contentType == null ? "" : contentType;
        Matcher b = BOUNDARY.matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && b.find()) {
            f.multipart(body, b.group(2) != null ? b.group(2) : b.group(1));
        } else {
            f.urlencoded(new String(body, StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Text value of the first field with this name; null when absent or when it is a file. */
    String get(String name) {
        Part p = part(name);
        return p == null || p.isFile() ? null : p.text();
    }

    Part part(String name) {
        for (Part p : parts) if (p.name.equals(name)) return p;
        return null;
    }

    /** Fields named prefix[0], prefix[1], ... (or prefix[]), in index order. */
    List<Part> indexed(String prefix) {
        List<Part> out = new ArrayList<>();
        for (Part p : parts) {
            if (p.name.startsWith(prefix + "[") && p.name.endsWith("]")) out.add(p);
        }
        out.sort(Comparator.comparingInt(p -> index(p.name, prefix)));
        return out;
    }

    private static int index(String name, String prefix) {
        try {
            return Integer.parseInt(name.substring(prefix.length() + 1, name.length() - 1).trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private void urlencoded(String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            parts.add(new Part(k, null, null, v.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int p = pos + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break; // closing delimiter
            if (p + 1 < body.length && body[p] == '\r' && body[p + 1] == '\n') p += 2;
            int hEnd = indexOf(body, headerEnd, p);
            if (hEnd < 0) break;
            int start = hEnd + headerEnd.length;
            int end = indexOf(body, nextDelim, start);
            if (end < 0) break;
            String name = null, filename = null, type = null;
            for (String line : new String(body, p, hEnd - p, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String h = line.substring(0, colon).trim().toLowerCase();
                String v = line.substring(colon + 1).trim();
                if (h.equals("content-disposition")) {
                    Matcher m = NAME.matcher(v);
                    if (m.find()) name = m.group(1);
                    Matcher fm = FILENAME.matcher(v);
                    if (fm.find()) filename = fm.group(1);
                } else if (h.equals("content-type")) {
                    type = v;
                }
            }
            if (name != null) parts.add(new Part(name, filename, type, Arrays.copyOfRange(body, start, end)));
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
