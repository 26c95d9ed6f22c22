// Part of the SDK server stand-in: serves the app's update file, GET /files/<absolute path of a local file>,
// honouring a "Range: bytes=start-[end]" header (206 with the part; end is clamped to the file).
package sdkserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

class UpdateFiles {
	static void serve(HttpExchange ex) {
		try {
			File file = new File(ex.getRequestURI().getPath().substring("/files".length()));
			if (!file.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] all = Files.readAllBytes(file.toPath());
			int from = 0;
			int to = all.length - 1;
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				String[] ends = range.substring(6).split("-", 2);
				from = Integer.parseInt(ends[0]);
				if (!ends[1].isEmpty()) {
					to = Math.min(to, Integer.parseInt(ends[1]));
				}
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
			}
			byte[] part = Arrays.copyOfRange(all, from, Math.max(from, to + 1));
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(range == null ? 200 : 206, part.length);
			OutputStream os = ex.getResponseBody();
			os.write(part);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
