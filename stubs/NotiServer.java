/*
 * Stand-in for the notification server, which can't be had here. It listens on a port, reads one
 * frame per connection (command, tab, JSON, form feed) in the given charset, prints each
 * notification, answers "ok" when the JSON parses and "fail" when it does not, then closes.
 * Usage: NotiServer [port, default 1234] [charset, default UTF-8]
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class NotiServer implements Runnable {
	private ServerSocket server;
	private Charset charset;
	
	// Every notification read so far, in arrival order.
	public List<JsonObject> received = Collections.synchronizedList(new ArrayList<JsonObject>());
	
	public NotiServer(int port,String charset) throws IOException {
		this.server = new ServerSocket(port);
		this.charset = Charset.forName(charset);
	}
	
	public void run() {
		while(!server.isClosed()) {
			try(Socket sc = server.accept()) {
				handle(sc);
			}catch(IOException e) {
				if(!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void handle(Socket sc) throws IOException {
		Reader in = new InputStreamReader(sc.getInputStream(), charset);
		StringBuilder frame = new StringBuilder();
		int c;
		while((c = in.read()) >= 0 && c != '\f') {
			frame.append((char)c);
		}
		
		String reply = "fail";
		int tab = frame.indexOf("\t");
		try {
			if(tab > 0) {
				JsonObject data = JsonParser.parseString(frame.substring(tab + 1)).getAsJsonObject();
				System.out.println(frame.substring(0, tab)+" rcvId="+data.get("rcvId")+" subject="+data.get("subject"));
				received.add(data);
				reply = "ok";
			}
		}catch(RuntimeException e) {
			System.out.println("rejected frame: "+e.getMessage());
		}
		sc.getOutputStream().write(reply.getBytes(charset));
	}
	
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1234;
		String charset = args.length > 1 ? args[1] : "UTF-8";
		System.out.println("NotiServer listening on "+port+" ("+charset+")");
		new NotiServer(port,charset).run();
	}
}
