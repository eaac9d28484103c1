package com.tortatix.app.picisx.ui.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Talks to the API stand-in as another client would: to make data and to read what the server holds. */
final class Server {
    private Server() {
    }

    /** POSTs form (name, value, ...) to path with the token and returns the answer's JSON text. */
    static String post(String token, String path, String... form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("App-Token", token);
        StringBuilder body = new StringBuilder();
        // form is read in name/value pairs. Only values are URL-encoded; names go in as given. An
        // odd-length form throws ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException. A
            // non-2xx status makes getInputStream throw IOException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
