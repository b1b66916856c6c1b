package com.almero.app.c2dm.push.to;

/**
 * Shared request field names and server result codes for network transfer objects.
 */
public interface INetTO {
	public String executeNetwork() throws Exception;
	public Object executeParser(String jsonString);
	public String toString();
	
	///* Packet KEY
	public final static String GUID         = "guid";             // GUID
	/**
	 * These strings are the field names on the wire; renaming any of them breaks the exchange with
	 * the server.
	 */
	public final static String REGNO        = "regno";            // 전송 Registraion ID
	public final static String UID          = "uid";              // Push Message Unique ID
	
	public final static String P2P          = "p2p";              // P2P 푸시 여부
	public final static String RECEIVER     = "receiver";         // 수신자 (전화번호 or 이메일)
	public final static String TITLE        = "title";            // 푸시 메시지 제목
	public final static String MSG          = "msg";              // 푸시 메시지 내용
	public final static String TIMESTAMP    = "timestamp";        // 푸시 전송시 시간
	
	public final static String SERVICE      = "service";          // 서비스명
	public final static String SENDER       = "sender";           // 발신자 (업체명, 전화번호 or 이메일)
	public final static String NOTI_TYPE    = "notiType";
	
	public final static String TYPE         = "type";             // Intent Type
	public final static String DATA         = "data";             // Intent URI
	public final static String CATEGORIES   = "categories";       // Intent Category
	public final static String EXTRAS       = "extras";           // Intent Extras
	public final static String INTENT       = "intent";
	
	public final static String PLATFORM     = "platform";         // 플랫폼 
	/**
	 * CUR_PACKET_REPLY and CUR_PACKET_SEND are different keys, "curPacket" and "cur"; keep them
	 * distinct.
	 */
	public final static String CUR_PACKET_REPLY   = "curPacket";        // 현재 패킷
	
	public final static String RESPONSE     = "response";         // 서버 응답 결과
	public final static String JSON         = "json";  
	public final static String CUR_PACKET_SEND    = "cur";              // 현재 패킷
	public final static String TOTAL_PACKET = "total";            // 전체 패킷
	
	///* Response RESULT
	public final static String RESULT_OK             = "OK";
	/**
	 * The same codes appear in IProviderTO; both copies must keep equal values.
	 */
	public final static String RESULT_NOT_RECEIVED   = "NOT_RECEIVED";
	public final static String RESULT_NO_USIM        = "ERR_NO_USIM";
	public final static String RESULT_NO_MSG         = "ERR_NO_MSG";
	public final static String RESULT_INVALID_MIN    = "ERR_INVALID_MIN";
	public final static String ERR_UNKNOWN           = "ERR_UNKNOWN";
}
