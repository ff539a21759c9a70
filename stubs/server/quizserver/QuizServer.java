/*
 * Stand-in for the app's two web hosts, www.quizdata.example and www.quizserver.example (stubs/hosts
 * points both at 127.0.0.1): a small HTTP server on 127.0.0.1:80 serving the category tree, the
 * questions, the space a category needs and the images from its data folder, stubs/server/data.
 * Its licence check always refuses. Run it by hand from the project's root:
 * java stubs/server/quizserver/QuizServer.java
 */
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizServer {
	private static final File DATA = new File("stubs/server/data");
	private static final Pattern IMAGE = Pattern.compile("\"(question_image|choice_image)\"\\s*:\\s*\"([^\"]+)\"");
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Starts the server once; a second call does nothing. */
	public static synchronized void start() throws IOException {
		if(server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/tnpsctamil/", QuizServer::handle);
		server.start();
	}

	/** Stops the server, as when the network drops; start() brings it back. */
	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/tnpsctamil/".length());
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body;
		if(path.equals("mobile_api/categoryapi_freeapp.php")) {
			body = Files.readAllBytes(new File(DATA, "categories.json").toPath());
		} else if(path.equals("mobile_api/questionapi.php")) {
			body = questions(param(query, "cat_id")).getBytes(StandardCharsets.UTF_8);
		} else if(path.equals("mobile_api/filesize.php")) {
			body = size(param(form, "cat_id")).getBytes(StandardCharsets.UTF_8);
		} else if(path.equals("mobile_api/apixml.php")) {
			body = "0".getBytes(StandardCharsets.UTF_8); // the licence server refuses every key
		} else if(path.matches("(question_images|choices_images)/[\\w.-]+") && new File(DATA, path).isFile()) {
			body = Files.readAllBytes(new File(DATA, path).toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** {"root": [...]} with the category's questions, or none for an unknown category. */
	private static String questions(String catid) throws IOException {
		File file = new File(DATA, "questions/" + catid.replaceAll("\\D", "") + ".json");
		return file.isFile() ? Files.readString(file.toPath()) : "{\"root\": []}";
	}

	/** "internal@external": the megabytes of the category's questions and of its images. */
	private static String size(String catid) throws IOException {
		String questions = questions(catid);
		long images = 0;
		for(Matcher m = IMAGE.matcher(questions); m.find();) {
			String folder = m.group(1).equals("choice_image") ? "choices_images/" : "question_images/";
			images += new File(DATA, folder + m.group(2)).length();
		}
		return questions.getBytes(StandardCharsets.UTF_8).length / 1048576.0 + "@" + images / 1048576.0;
	}

	private static String param(String params, String name) {
		for(String pair : String.valueOf(params).split("&")) {
			if(pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
