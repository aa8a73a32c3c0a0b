/*
 * Drives NotiManager and MsgClient end to end against NotiServer instances on daemon threads: one
 * shared server on port 1234, started once, and a second on 1235 that decodes EUC-KR. Each test
 * first empties the shared server's received list, so sizes and indexes count only that test's
 * frames. The tests fix the result strings: SUCCESS, FAIL for an empty queue, a non-ok reply or an
 * unknown charset, and NOT_CONNECTED when nothing listens. save must write one JSON object per
 * line and must delete the target file when the queue is empty.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kr.co.zalsania.noti.api2.manager.NotiManager;
import kr.co.zalsania.noti.api2.manager.data.NotiData;
import kr.co.zalsania.noti.api2.socket.MsgClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the library against the stand-in server from stubs/, on Sample's port 1234.
public class NotiApiTest {
	private static NotiServer server;
	
	@TempDir
	Path dir;
	
	@BeforeAll
	static void startServer() throws Exception {
		server = start(1234, "UTF-8");
	}
	
	@BeforeEach
	void clear() {
		server.received.clear();
	}
	
	private static NotiServer start(int port,String charset) throws Exception {
		NotiServer s = new NotiServer(port, charset);
		Thread t = new Thread(s);
		// Daemon, so the accept loop, which only stops when its socket closes, does not keep the
		// JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
		return s;
	}
	
	private static NotiData data(String rcvId,String subject) {
		NotiData data = new NotiData();
		// Only command, receiver and subject are set, so every other field stays null.
		data.setCOMMAND("EXTERNAL_NOTIFICATION");
		data.setRcvId(rcvId);
		data.setSubject(subject);
		return data;
	}
	
	@Test
	void sampleDeliversAll100Entries() {
		Sample.main(new String[0]);
		
		assertEquals(100, server.received.size());
		for(int i = 0; i < 100; i++) {
			// Order is checked as well as count: entry 5, for example, must carry the subject
			// ending in "(5)".
			assertEquals("코로나19 조심합시다.("+i+")", server.received.get(i).get("subject").getAsString());
		}
	}
	
	@Test
	void sendDeliversQueuedEntries() {
		NotiManager manager = new NotiManager("127.0.0.1", 1234);
		assertEquals("FAIL", manager.send());
		
		manager.addData(data("user1", "first"));
		manager.addData(data("user2", "second"));
		assertEquals("SUCCESS", manager.send());
		
		// The server reads one frame per connection, so a size of 2 means each queued entry was
		// sent separately, in the order it was added.
		assertEquals(2, server.received.size());
		assertEquals("user1", server.received.get(0).get("rcvId").getAsString());
		assertEquals("second", server.received.get(1).get("subject").getAsString());
		assertEquals("EXTERNAL_NOTIFICATION", server.received.get(1).get("COMMAND").getAsString());
	}
	
	@Test
	void sendWithoutServerIsNotConnected() {
		// Port 1 normally has no listener, so the connect is refused.
		NotiManager manager = new NotiManager("127.0.0.1", 1);
		manager.addData(data("user1", "first"));
		assertEquals("NOT_CONNECTED", manager.send());
	}
	
	@Test
	void saveWritesOneJsonLinePerEntry() throws Exception {
		Path file = dir.resolve("noti.txt");
		NotiManager manager = new NotiManager("127.0.0.1", 1234);
		// A Korean subject checks the file's encoding, because Files.readAllLines decodes as
		// UTF-8.
		manager.addData(data("user1", "첫째"));
		manager.addData(data("user2", "second"));
		assertEquals("SUCCESS", manager.save(file.toString()));
		
		List<String> lines = Files.readAllLines(file);
		assertEquals(2, lines.size());
		JsonObject first = JsonParser.parseString(lines.get(0)).getAsJsonObject();
		assertEquals("user1", first.get("rcvId").getAsString());
		assertEquals("첫째", first.get("subject").getAsString());
		assertEquals("user2", JsonParser.parseString(lines.get(1)).getAsJsonObject().get("rcvId").getAsString());
	}
	
	@Test
	void saveWithEmptyQueueRemovesFileAndUnwritablePathFails() throws Exception {
		Path file = Files.writeString(dir.resolve("old.txt"), "old");
		NotiManager manager = new NotiManager("127.0.0.1", 1234);
		// With nothing queued, save still reports SUCCESS, and the old file is gone afterwards.
		assertEquals("SUCCESS", manager.save(file.toString()));
		assertFalse(Files.exists(file));
		
		manager.addData(data("user1", "first"));
		// The parent directory does not exist, so the write fails and save reports FAIL instead of
		// throwing.
		assertEquals("FAIL", manager.save(dir.resolve("missing/noti.txt").toString()));
	}
	
	@Test
	void clientFailsWithoutOkReply() {
		MsgClient client = new MsgClient("127.0.0.1", 1234);
		// The server answers "fail" to JSON it cannot parse, and any reply other than "ok" makes
		// send return FAIL.
		assertEquals("FAIL", client.send("EXTERNAL_NOTIFICATION\t{broken\f"));
		
		client.setCharset("NO-SUCH-CHARSET");
		// An unknown charset name fails on the client side; the size check confirms that neither
		// frame was recorded.
		assertEquals("FAIL", client.send("EXTERNAL_NOTIFICATION\t{}\f"));
		assertEquals(0, server.received.size());
	}
	
	@Test
	void clientFailsWhenThePeerNeverAnswers() throws Exception {
		// The backlog completes the connect, but nothing ever reads or answers.
		try(ServerSocket silent = new ServerSocket(1236)) {
			MsgClient client = new MsgClient("127.0.0.1", 1236);
			// The preemptive 20-second limit aborts the test if send waits forever, so a pass
			// means the client gives up on the reply by itself.
			assertEquals("FAIL", assertTimeoutPreemptively(Duration.ofSeconds(20), () -> client.send("EXTERNAL_NOTIFICATION\t{}\f")));
		}
	}
	
	@Test
	void charsetIsUsedForTheFrame() throws Exception {
		// The subject comes back intact only if the manager encoded the frame with the same
		// charset this server decodes with.
		NotiServer eucKr = start(1235, "EUC-KR");
		NotiManager manager = new NotiManager("127.0.0.1", 1235);
		manager.setCharset("EUC-KR");
		manager.addData(data("user1", "코로나19 조심합시다."));
		assertEquals("SUCCESS", manager.send());
		
		assertEquals("코로나19 조심합시다.", eucKr.received.get(0).get("subject").getAsString());
	}
}
