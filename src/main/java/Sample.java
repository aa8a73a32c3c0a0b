/*
 * Builds one long message body, queues 100 notification records that share it through NotiManager,
 * sends them all and logs the status string that send returns. The ip and port fields go to the
 * manager. Each record gets its own random message id and a timestamp taken when it is built.
 */
import java.text.SimpleDateFormat;
import java.util.UUID;

import kr.co.zalsania.noti.api2.manager.NotiManager;
import kr.co.zalsania.noti.api2.manager.data.NotiData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Sample {
	private static final Logger logger = LogManager.getLogger();
	
	String ip = "127.0.0.1";
	int port = 1234;			
	String charset = "UTF-8";
	
	private void noti() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("동해물과 백두산이 마르고 닳도록\n");
		sb.append("하느님이 보우하사 우리 나라 만세\n");
		sb.append("무궁화 삼천리 화려강산\n");
		sb.append("대한사람 대한으로 길이 보전하세");
		
		// The last line of each block has no newline, so each block's first line joins the one
		// before it in the body.
		sb.append("동해물과 백두산이 마르고 닳도록\n");
		sb.append("하느님이 보우하사 우리 나라 만세\n");
		sb.append("무궁화 삼천리 화려강산\n");
		sb.append("대한사람 대한으로 길이 보전하세");
		
		sb.append("동해물과 백두산이 마르고 닳도록\n");
		sb.append("하느님이 보우하사 우리 나라 만세\n");
		sb.append("무궁화 삼천리 화려강산\n");
		sb.append("대한사람 대한으로 길이 보전하세");
		
		sb.append("동해물과 백두산이 마르고 닳도록\n");
		sb.append("하느님이 보우하사 우리 나라 만세\n");
		sb.append("무궁화 삼천리 화려강산\n");
		sb.append("대한사람 대한으로 길이 보전하세");
		
		sb.append("동해물과 백두산이 마르고 닳도록\n");
		sb.append("하느님이 보우하사 우리 나라 만세\n");
		sb.append("무궁화 삼천리 화려강산\n");
		sb.append("대한사람 대한으로 길이 보전하세");
		
		NotiManager manager = new NotiManager(ip,port);
		
		// The loop index goes into the subject, so subjects run from (0) to (99).
		for(int i = 0; i < 100; i++) {
			NotiData data = new NotiData();
			data.setCOMMAND("EXTERNAL_NOTIFICATION");
			data.setMsgId(uuid());
			data.setRcvId("eVFZS1diWVdlZ1AvcEtRYXBWck1HUT09");
			data.setSndName("관리자");
			data.setSubject("코로나19 조심합시다.("+i+")");
			data.setContents(sb.toString());
			data.setSysCode("ON_MAIL");
			data.setSysTitle("온나라 메일");
			data.setUrl("http://www.naver.com/");
			// Called once per record, so timestamps can differ across the batch.
			data.setDatetime(datetime());
			
			manager.addData(data);
		}
		
		
		// Only the status of the last record's send is returned, so an earlier failure does not
		// show in this log line.
		String result = manager.send();
		logger.info("result="+result);
	}
	
	private String datetime() {
		// The pattern gives 17 digits: four for the year, then month, day, hour, minute, second
		// and three for milliseconds. DateFormat.format accepts the long millisecond count as a
		// Number.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdf.format(System.currentTimeMillis());
	}
	
	private String uuid() {
		// A random UUID string is 36 characters long, hyphens included.
		return UUID.randomUUID().toString();
	}
	
	public static void main(String[] args) {
		Sample sample = new Sample();
		sample.noti();
	}

}
