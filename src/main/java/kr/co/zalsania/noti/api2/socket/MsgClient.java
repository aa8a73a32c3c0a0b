/*
 * One-shot TCP client. send calls connect to open a socket, writes the message, waits for a reply
 * that contains "ok", then closes everything. connect stores the socket and its streams in fields
 * that send then uses. Results are "SUCCESS", "FAIL" or "NOT_CONNECTED".
 */
package kr.co.zalsania.noti.api2.socket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class MsgClient {
	private Socket sc;
	private InputStream is;
	private OutputStream os;
	
	private String ip;
	private int port;
	
	private String charset = "UTF-8";
	
	public MsgClient(String ip,int port) {
		this.ip = ip;
		this.port = port;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public String send(String msg) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		String result = "SUCCESS";
		
		// A connect failure yields "NOT_CONNECTED". An exception after connecting yields "FAIL".
		if (connect()) {
			try {
				// This reader decodes with the platform default charset, not the charset field
				// used by the writer.
				br = new BufferedReader(new InputStreamReader(is));
				bw = new BufferedWriter(new OutputStreamWriter(os,charset));
				
				// SEND
				bw.write(msg);
				bw.flush();
				
				// Blocks until the reply contains "ok" or the peer closes. A peer silent for 5000 ms
				// times out the read, which yields "FAIL".
				if(!getMessage(br,"ok")) {
					result = "FAIL";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				result = "FAIL";
			} finally {
				// Closing a socket stream closes the socket too, so the later closes only catch
				// cases where an earlier close step did not run.
				if (br != null) {
					try {
						br.close();
					} catch (Exception e2) {
					}
				}
				
				if (bw != null) {
					try {
						bw.close();
					} catch (Exception e) {
					}
				}
				
				if (sc != null) {
					try {
						sc.close();
					} catch (Exception e) {
					}
				}
			}
		}else{
			result = "NOT_CONNECTED";
		}
		
		return result;
	}
	
	private boolean connect() {
		boolean isConnected = false;
		
		// An unresolvable host makes connect throw below, so the method returns false.
		SocketAddress addr = new InetSocketAddress(ip, port);
		
		try {
			sc = new Socket();
			// Connect and each read give up after 5000 ms.
			sc.connect(addr, 5000);
			sc.setSoTimeout(5000);
			
			is = sc.getInputStream();
			os = sc.getOutputStream();
			isConnected = true;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return isConnected;
	}
	
	/**
	 * Returns true once the text read so far contains str, and false if the stream ends first.
	 * Because the whole accumulated text is searched, "ok" split over two reads, such as "o" and
	 * then "k", is still found.
	 */
	private boolean getMessage(BufferedReader br,String str) throws Exception	{
				
		char[] buf = new char[1024];
		int rcv = 0;
		
		boolean isSuccess = false;
		
		StringBuilder sb = new StringBuilder();
		
		// A read returns -1 at end of stream, which ends the loop with false.
		while((rcv = br.read(buf, 0, buf.length)) >= 0) {
			sb.append(new String(buf,0,rcv));
			if(sb.indexOf(str) >= 0) {
				isSuccess = true;
				break;
			}
		}
		
		return isSuccess;
	}
}
