/*
 * Builds the URL and URL-form body for one of five service-server requests made by RegisterUtil.
 * Each static factory passes a type to the private constructor, which picks the URL from
 * C2DMHTTPConnection, then calls setData to build the body. getUrl and getData hand both values to
 * the connection in startNetwork.
 */
package com.almero.app.c2dm.util;

import android.content.Context;

import com.almero.app.c2dm.util.network.C2DMHTTPConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServerRequestMSG{
    /**
     * Request kinds; each one selects a single URL in setUrl and a single body layout in setData.
     */
    private static final int TYPE_GET_SENDER_ID = 10;
    private static final int TYPE_APP_REGISTER = 11;
    private static final int TYPE_APP_UNREGISTER = 12;
    private static final int TYPE_REG_ID_UPDATE = 13;
    private static final int TYPE_REG_UNREGISTERED = 14;
    
    private int type = -1;

    private String url;
    private String data;
    
    /**
     * Kept so that setData can read the sender ID and GCM registration id through RegisterUtil.
     */
    private Context context;
    
    public static ServerRequestMSG getRequestSenderIdMSG(Context context){
    	ServerRequestMSG msg = new ServerRequestMSG(context, TYPE_GET_SENDER_ID);
    	msg.setData(null, null);
        return msg;
    }
    
    public static ServerRequestMSG getAppRegisterMSG(Context context, String serviceName, String receiverID){
    	ServerRequestMSG msg = new ServerRequestMSG(context, TYPE_APP_REGISTER);
    	msg.setData(serviceName, receiverID);
    	return msg;
    }

    public static ServerRequestMSG getAppUnRegisterMSG(Context context, String serviceName){
    	ServerRequestMSG msg = new ServerRequestMSG(context, TYPE_APP_UNREGISTER);
    	msg.setData(serviceName, null);
    	return msg;
    }

    public static ServerRequestMSG getRegistrationIdUpdateMSG(Context context){
    	ServerRequestMSG msg = new ServerRequestMSG(context, TYPE_REG_ID_UPDATE);
    	msg.setData(null, null);
    	return msg;
    }
    
    public static ServerRequestMSG getNotifyUnRegisteredMSG(Context context){
    	ServerRequestMSG msg = new ServerRequestMSG(context, TYPE_REG_UNREGISTERED);
    	msg.setData(null, null);
    	return msg;
    }
    
    private ServerRequestMSG(Context context, int type){
    	this.context = context;
        this.type = type;
        setUrl();
    }
    
    private void setData(String serviceName, String receiverID){
        // The body is built once, when the message is created. Register and update bodies call
        // RegisterUtil.getSenderId, which may itself contact the server when no sender ID is
        // cached.
        switch(this.type){
        case TYPE_GET_SENDER_ID:
                data = "";
                break;
        case TYPE_APP_REGISTER:
            // Only the service and receiver values are URL-encoded; for example, a service "a b"
            // becomes "a+b". The two ids are inserted as they are.
            data = "senderid=" + RegisterUtil.getSenderId(context)
            + "&regid=" + RegisterUtil.getRegistrationId(context)
            + "&service=" + encodeParam(serviceName)
            + "&receiverid=" + encodeParam(receiverID);
            break;
        case TYPE_APP_UNREGISTER:
            data = "service=" + encodeParam(serviceName);
            break;
        case TYPE_REG_ID_UPDATE:
            data = "new=" + RegisterUtil.getRegistrationId(context)
            + "&senderid=" + RegisterUtil.getSenderId(context);
            break;
        case TYPE_REG_UNREGISTERED:
            data = "";
            break;
        default:
            break;
        }
    }
    
    private static String encodeParam(String value){
        // Returns null for null input and otherwise applies UTF-8 form encoding. UTF-8 is always
        // available on Java platforms, so the checked exception is rethrown unchecked.
        if(value == null){
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    private void setUrl(){
        switch(this.type){
        case TYPE_GET_SENDER_ID:
            url = C2DMHTTPConnection.URL_GET_SENDER_ID;
            break;
        case TYPE_APP_REGISTER:
            url = C2DMHTTPConnection.URL_APP_INSERT;
            break;
        case TYPE_APP_UNREGISTER:
            url = C2DMHTTPConnection.URL_APP_DELETE;
            break;
        case TYPE_REG_ID_UPDATE:
            url = C2DMHTTPConnection.URL_REG_UPDATE;
            break;
        case TYPE_REG_UNREGISTERED:
            url = C2DMHTTPConnection.URL_REG_DELETE;
            break;
        default:
            break;
        }
    }
    
    public String getUrl(){
    	return url;
    }

    public String getData(){
    	return data;
    }
}
