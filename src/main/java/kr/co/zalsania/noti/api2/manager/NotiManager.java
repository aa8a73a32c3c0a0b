/*
 * Holds NotiData records in memory and either sends each one over its own MsgClient connection or
 * writes them to a file as JSON lines. Both paths serialize with the same Gson instance. Neither
 * path removes records from the list, so a second send repeats every queued record.
 */
package kr.co.zalsania.noti.api2.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.noti.api2.manager.data.NotiData;
import kr.co.zalsania.noti.api2.socket.MsgClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NotiManager {
	private static final Logger logger = LogManager.getLogger();
	
	private String ip;
	private int port;
	private String charset = "UTF-8";
	private List<NotiData> list;
	private Gson gson = null;

	public NotiManager(String ip,int port) {
		this.ip = ip;
		this.port = port;
		this.list = new ArrayList<NotiData>();
		
		this.gson = new GsonBuilder().create();
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public void addData(NotiData data) {
		list.add(data);
	}
	
	public String send() {
		// If the list is empty, "FAIL" is returned. Otherwise each send overwrites this value, so
		// the last record's status wins.
		String result = "FAIL";
		StringBuilder sb = new StringBuilder();
		
		for(NotiData data : list) {
			sb.delete(0, sb.length());
			// Frame layout: a fixed command word, a tab, the record's JSON, and a form feed that
			// ends the frame.
			sb.append("EXTERNAL_NOTIFICATION").append("\t").append(gson.toJson(data)).append("\f");
			
			logger.debug(sb.toString());
			// A new connection for each record; the charset is read at this point, so setCharset
			// must be called before send.
			MsgClient client = new MsgClient(ip,port);
			client.setCharset(charset);
			result = client.send(sb.toString());
		}
		
		return result;
	}

	public String save(String path) {
		String result = "SUCCESS";
		
		Path p = Paths.get(path);
		
		try {
			try {
				// A failed delete is only logged; the write below still runs.
				Files.deleteIfExists(p);
			}catch(Exception e) {
				logger.error("Fail delete file: "+path);
			}
			
			List<String> messageList = new ArrayList<String>();
			
			for(NotiData data : list) {
				messageList.add(gson.toJson(data));
			}
			
			// With no records, the old file is gone, nothing is written, and the result is still
			// "SUCCESS".
			if(messageList.size() > 0) {
				// Files.write with a list writes UTF-8 lines, each followed by the line separator,
				// and truncates any existing file.
				Files.write(p, messageList);
			}
		}catch(Exception e) {
			logger.error("",e);
			result = "FAIL";
		}
		
		return result;
	}
}
