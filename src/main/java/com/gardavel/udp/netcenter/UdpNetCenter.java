/*
 * Sends and receives JSON command messages over UDP and matches replies to requests by sequence
 * number. Each send method wraps a command and its data string in a one-element JSON array and
 * passes it to sendMessage. sendMessage frames the message with UdpCmdFactory, sends it through
 * the receive thread's socket and returns its seq; the caller's callback is then stored under that
 * seq and its timeout started. The receive thread hands each datagram back through receiveUdpMsg,
 * which drops repeats, settles callbacks on ACKs, acknowledges other commands and passes decoded
 * data to the listeners registered for that command. open must run before any send, since
 * sendMessage reads the receive thread's socket.
 */
package com.gardavel.udp.netcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.gardavel.udp.MsgReceiveListener;
import com.gardavel.udp.UdpCmdFactory;
import com.gardavel.udp.UdpErrorListener;
import com.gardavel.udp.UdpMsgReceiveThread;
import com.gardavel.udp.UdpRequestCallback;
import com.gardavel.udp.entitybean.BaseFileInfo;
import com.gardavel.udp.entitybean.FileListInfo;
import com.gardavel.udp.entitybean.PositonInfo;
import com.gardavel.udp.entitybean.ZipFileInfo;
import com.gardavel.udp.utill.Cmd;
import com.gardavel.udp.utill.UdpObjDefine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UdpNetCenter {

	public static final String TAG = "UdpNetCenter";
	
	/**
	 * Created by open and reStart and given this center through senNetCenter; sendMessage borrows
	 * its socket.
	 */
	UdpMsgReceiveThread receiveThread;
	/**
	 * Registered listeners; iteratorListeners delivers only to those whose type equals the
	 * incoming command. Null after close, so registration is then ignored.
	 */
	ConcurrentLinkedQueue<MsgReceiveListener> listeners;
	/**
	 * Pending requests keyed by the decimal string of their send seq, removed when the matching
	 * ACK arrives. Null after close, so later sends keep no callback.
	 */
	ConcurrentHashMap<String, UdpRequestCallback> callBackMap;
	/**
	 * Told only when a send fails with a socket or IO error; cleared by close.
	 */
	UdpErrorListener errorListener;
	
	public UdpErrorListener getErrorListener() {
		return errorListener;
	}

	public void setErrorListener(UdpErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Keys under which receiveUdpMsg reads host, port, seq, reserve bytes and payload from the
	 * Bundle it is given.
	 */
	public static final String BUNDLE_HOST_IP = "bundle_host_ip";
	public static final String BUNDLE_PORT = "bundle_port";
	public static final String BUNDLE_SEQ = "bundle_seq";
	public static final String BUNDLE_RESERVE = "bundle_reserve";
	public static final String BUNDLE_DATA = "bundle_data";
	/**
	 * Seq of the last accepted datagram; an arriving datagram with the same seq is dropped as a
	 * repeat.
	 */
	private int receiveSeq = -1;
	/**
	 * Last seq handed out; starting at -1 makes the first message seq 0, stored in callBackMap as
	 * "0".
	 */
	private int sendSeq = -1;

	// 开启通讯
	public void open() {
		// Fresh collections each time, so anything registered before open is discarded.
		callBackMap = new ConcurrentHashMap<String, UdpRequestCallback>();
		listeners = new ConcurrentLinkedQueue<MsgReceiveListener>();
		receiveThread = new UdpMsgReceiveThread();
		receiveThread.senNetCenter(this);
		receiveThread.start();
		Log.e(TAG, "UdpNetCenter:   open()");
	}
	
	/**
	 * Clears pending callbacks and listeners, creating them if close nulled them. It then closes
	 * the old receive thread, ignoring any error, and starts a new one. Dropped callbacks get
	 * neither succ nor faill.
	 */
	public void reStart() {
		if(callBackMap != null) {
			callBackMap.clear();
		} else {
			callBackMap = new ConcurrentHashMap<String, UdpRequestCallback>();
		}
		
		if(listeners != null) {
			listeners.clear();
		} else {
			listeners = new ConcurrentLinkedQueue<MsgReceiveListener>();
		}

		if (receiveThread != null) {

			try {
				receiveThread.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			receiveThread = null;
		}

		receiveThread = new UdpMsgReceiveThread();

		receiveThread.senNetCenter(this);
		receiveThread.start();
	}

	public void regeistMsgReceiveListener(MsgReceiveListener l) {
		if (listeners != null) {
			listeners.offer(l);
		}
	}

	public void unRegeistMsgReceiveListener(MsgReceiveListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	// 关闭通讯 
	public void close() {
		// Pending callbacks are discarded without succ or faill being called.
		errorListener = null;
		if (receiveThread != null) {
			receiveThread.close();
		}

		if (callBackMap != null) {
			callBackMap.clear();
			callBackMap = null;
		}

		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		Log.e(TAG, "UdpNetCenter:   close()");
	}

	/*
	 * 发送消息
	 */

	public void sendDVRMessage(final String host, int cmd, String dataObj, final UdpRequestCallback callback) {
		// message format json format
		try {
			// A null dataObj is sent as an empty data string.
			String data = dataObj;
			if(data == null) {
				data = "";
			}
			
			JSONArray dvrArray = new JSONArray();
			JSONObject o = new JSONObject();

			o.put("cmd", cmd);
			o.put("data", data);

			dvrArray.put(o);
			// All request senders share this pattern. A seq above -1 means the message was sent,
			// so the callback is stored under String.valueOf(seq) and its timeout started. -1
			// means the send failed, so faill is called at once. If close has nulled the map, the
			// callback is left untouched.
			int seq = sendMessage(host, UdpObjDefine.PORT, dvrArray.toString());
			if(callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), callback);
						callback.startTimoutTimer();
					}
				} else {
					callback.faill();
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	public void sendTextMessage(final String host, String text,
			UdpRequestCallback callback) {
		try {

			JSONArray a = new JSONArray();

			JSONObject o = new JSONObject();

			// The text becomes the data string unchanged.
			o.put("cmd", Cmd.CMD_SEND_TEXT);
			o.put("data", text);

			a.put(o);
			int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
			if(callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), callback);
						callback.startTimoutTimer();
					}
				} else {
					callback.faill();
				}
			}
			

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	public void sendWeixinMsgMessage(final String host, String msg,
			UdpRequestCallback callback) {
		try {

			JSONArray a = new JSONArray();

			JSONObject o = new JSONObject();

			o.put("cmd", Cmd.CMD_SEND_WEIXINMSG);
			o.put("data", msg);

			a.put(o);
			int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
			if(callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), callback);
						callback.startTimoutTimer();
					}
				} else {
					callback.faill();
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	public void sendCheckAccountMessage(final String host, String status,
			UdpRequestCallback callback) {
		try {

			JSONArray a = new JSONArray();

			JSONObject o = new JSONObject();

			o.put("cmd", Cmd.CMD_SEND_CHECKACCOUNT);
			o.put("data", status);

			a.put(o);
			int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
			if(callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), callback);
						callback.startTimoutTimer();
					}
				} else {
					callback.faill();
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public void sendPositonMessage(final String host, PositonInfo p,
			UdpRequestCallback callback) {
		try {

			
			JSONObject dataObj = new JSONObject();
			JSONArray positionArray = new JSONArray();
			
			JSONObject jsonPostion = new JSONObject();
			jsonPostion.put("lat", p.lat);
			jsonPostion.put("lng", p.lng);
			jsonPostion.put("name", p.name);
			jsonPostion.put("address", p.address);
			positionArray.put(jsonPostion);
			
			
			// points holds the one-point array serialized to a string, not nested JSON. type is
			// fixed at -1, whereas sendPositonListMessage passes the caller's type.
			dataObj.put("points", positionArray.toString());
			dataObj.put("type", -1);
			

			JSONArray a = new JSONArray();

			JSONObject o = new JSONObject();

			o.put("cmd", Cmd.CMD_SEND_POSITION);
			o.put("data", dataObj.toString());

			a.put(o);
			int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
			if(callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), callback);
						callback.startTimoutTimer();
					}
				} else {
					callback.faill();
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	public void sendPositonListMessage(final String host, List<PositonInfo> list, int type,
			UdpRequestCallback callback) {
		try {

			
			JSONObject dataObj = new JSONObject();
			JSONArray positionArray = new JSONArray();
			
			// With a null or empty list nothing is sent; the callback's timer is stopped and faill
			// is called directly.
			if(list != null && list.size() >0) {
				
				for(int i=0;i<list.size();i++) {
					
					PositonInfo p = list.get(i);
					
					JSONObject jsonPostion = new JSONObject();
					jsonPostion.put("lat", p.lat);
					jsonPostion.put("lng", p.lng);
					jsonPostion.put("name", p.name);
					jsonPostion.put("address", p.address);
					positionArray.put(jsonPostion);
				}
				
			
				
				dataObj.put("points", positionArray.toString());
				dataObj.put("type", type);
				
				
	
				JSONArray a = new JSONArray();
	
				JSONObject o = new JSONObject();
	
				o.put("cmd", Cmd.CMD_SEND_POSITION);
				o.put("data", dataObj.toString());
	
				a.put(o);
				int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
				if(callback != null) {
					if(seq > -1) {
						if (callBackMap != null) {
							callBackMap.put(String.valueOf(seq), callback);
							callback.startTimoutTimer();
						}
					} else {
						callback.faill();
					}
				}
			} else if (callback != null) {
				callback.stopTimoutTimer();
				callback.faill();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other senders, the callback comes from file.callback; receiveMusic reads these
	 * same five keys back.
	 */
	public void sendMusicMessage(final String host, BaseFileInfo file) {
		try {

			JSONObject dataObj = new JSONObject();
			
			dataObj.put("name", file.name);
			dataObj.put("path", file.path);
			dataObj.put("index", file.index);
			dataObj.put("total", file.total);
			dataObj.put("status", file.status);
			
			
			JSONArray a = new JSONArray();

			JSONObject o = new JSONObject();

			o.put("cmd", Cmd.CMD_SEND_MUSIC);
			o.put("data", dataObj.toString());

			a.put(o);
			int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
			if(file.callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), file.callback);
						file.callback.startTimoutTimer();
					}
				} else {
					file.callback.faill();
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same shape as sendMusicMessage plus packId, areaId and verson; receiveUpdateZip parses
	 * exactly these keys.
	 */
	public void sendUpdateZipMessage(final String host, ZipFileInfo file) {
		try {

			JSONObject dataObj = new JSONObject();
			
			dataObj.put("name", file.name);
			dataObj.put("path", file.path);
			dataObj.put("packId", file.packId);
			dataObj.put("areaId", file.areaId);
			dataObj.put("verson", file.verson);
			dataObj.put("index", file.index);
			dataObj.put("total", file.total);
			dataObj.put("status", file.status);
			
			JSONArray a = new JSONArray();
			JSONObject o = new JSONObject();
			o.put("cmd", Cmd.CMD_SEND_UPDATEZIP);
			o.put("data", dataObj.toString());
			a.put(o);
			
			int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
			if(file.callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), file.callback);
						file.callback.startTimoutTimer();
					}
				} else {
					file.callback.faill();
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * receivePrepareMsg parses these keys into a FileListInfo, with size filling totalSize.
	 */
	public void sendPrepare(final String host, String fileInfos, int filesType, int size, UdpRequestCallback callback) {
		try {

			JSONObject dataObj = new JSONObject();
			dataObj.put("fileInfos", fileInfos);
			dataObj.put("size", size);
			dataObj.put("filesType", filesType);
			
			JSONArray a = new JSONArray();
			JSONObject o = new JSONObject();
			o.put("cmd", Cmd.CMD_SEND_PREPAREMUSIC);
			o.put("data", dataObj.toString());
			a.put(o);
			
			int seq = sendMessage(host, UdpObjDefine.PORT, a.toString());
			if(callback != null) {
				if(seq > -1) {
					if (callBackMap != null) {
						callBackMap.put(String.valueOf(seq), callback);
						callback.startTimoutTimer();
					}
				} else {
					callback.faill();
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	// ACK 返回都successfull
	public void sendAckMessage(final String host, int port, int seq) {
		// Status 0 is what receiveAck treats as success.
		sendAckMessage(host, port, seq, 0);
	}

	/**
	 * ACK data carries the acked seq as a string and isComplete as the status. It goes to the
	 * given port and no callback is kept. The ACK is never acknowledged back, because
	 * receiveUdpMsg returns before acknowledging ACK commands.
	 */
	public void sendAckMessage(final String host,  int port, int seq, int status) {
		try {

			JSONArray a = new JSONArray();
			JSONObject dataObj = new JSONObject();
			dataObj.put("seq", String.valueOf(seq));
			dataObj.put("isComplete", status);

			JSONObject o = new JSONObject();
			o.put("cmd", Cmd.CMD_SEND_ACK);
			o.put("data", dataObj.toString());

			a.put(o);
			sendMessage(host, port, a.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected int sendMessage(final String host, int port, String dataObj) {

		// Every message, ACKs included, takes a fresh seq.
		int seq = getSeq();
		byte[] data = dataObj.getBytes();
		// Reserve bytes are left as zeros.
		byte[] reserve = new byte[UdpObjDefine.RESERVE_LEN];

		byte[] datas = UdpCmdFactory.makdMessage(UdpObjDefine.VERSON_CHAR, seq, reserve, data);
		InetAddress address = null;

		try {
			address = InetAddress.getByName(host);

		} catch (UnknownHostException e) {

			e.printStackTrace();
			Log.e(TAG, "UdpNetCenter:   sendMessage() UnknownHostException FALL");
		}
		
		boolean isSocketError = false;
		// Nothing is sent if the socket is null or closed; -1 is returned and the error listener
		// is not called.
		DatagramSocket socket = receiveThread.getDatagramSocket();
		if(socket != null && !socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(datas, datas.length,
						address, port);
				// The same datagram goes out three times; the receiver's repeat check on seq drops
				// the copies after the first.
				socket.send(packet);
				socket.send(packet);
				socket.send(packet);
				
				Log.e(TAG, "UdpNetCenter:   sendMessage() send packet");
				return seq;
			} catch (SocketException e) {
				e.printStackTrace();
				isSocketError = true;
				Log.e(TAG, "UdpNetCenter:   sendMessage() SocketException FALL");
			} catch (IOException e) {
				e.printStackTrace();
				isSocketError = true;
				Log.e(TAG, "UdpNetCenter:   sendMessage() IOException FALL");
			} catch (Exception e) {
				e.printStackTrace();
				isSocketError = false;
				Log.e(TAG, "UdpNetCenter:   sendMessage() Exception FALL");
			}
			
		}
		
		if(errorListener != null && isSocketError) {
			errorListener.error();
		}
		
		return -1;
	}

	/*
	 * 收到udp msg 之后 接受处理
	 */

	public void receiveUdpMsg(Bundle b) {

		String host = b.getString(BUNDLE_HOST_IP);
		// Falls back to UdpObjDefine.PORT when the bundle lacks a port; the ACK reply goes to this
		// port.
		int port = b.getInt(BUNDLE_PORT, UdpObjDefine.PORT);
		int seq = b.getInt(BUNDLE_SEQ);

		// Reserve bytes are read and not used.
		b.getByteArray(BUNDLE_RESERVE);
		byte[] data = b.getByteArray(BUNDLE_DATA);
		
		// Only the last seq is remembered. If seq 5 arrives three times in a row, the second and
		// third copies are dropped, but the sequence 5, 6, 5 would accept the second 5.
		if(seq == receiveSeq) {
			Log.e(TAG, "UdpNetCenter:   receiveUdpMsg() 重复的包");
			return;
		}
		
		// Recorded before parsing, so a malformed payload still marks its seq as seen and its
		// copies are dropped too.
		receiveSeq = seq;
		Log.e(TAG, "UdpNetCenter:   receiveUdpMsg()");

		if (data != null && data.length > 0) {

			try {

				String joson = new String(data);

				JSONArray array = new JSONArray(joson);

				// Only the first array element is handled; a missing cmd or data key throws and
				// the whole message is skipped.
				JSONObject object = array.getJSONObject(0);
				int cmd = object.getInt("cmd");
				String d = object.getString("data");

				// ACKs settle a pending callback and are never acknowledged themselves.
				if(cmd == Cmd.CMD_SEND_ACK) {
					
					receiveAck(d);
					return;
				}
				
				if(cmd == Cmd.CMD_SEND_CHECKACCOUNT) {
					
					// Check-account requests get only a success ACK and reach no listener.
					receiveCheckAccount(host, port, seq, d);
					return;
					
				} else {

					// Every other command is acknowledged before dispatch, including commands the
					// switch below ignores.
					sendAckMessage(host, port, seq);
				}
				
				// DVR callbacks, text, Weixin messages and positions reach listeners as raw data
				// strings; music, update zip and prepare data are parsed into objects first.
				switch (cmd) {
				case Cmd.CMD_SEND_DVR_CONNECT_CALLBACK:
					iteratorListeners(cmd, d);
					break;
				case Cmd.CMD_SEND_DVR_DISCONNECT_CALLBACK:
					iteratorListeners(cmd, d);
					break;
				case Cmd.CMD_SEND_DVR_VIDEOTAP_CALLBACK:
					iteratorListeners(cmd, d);
					break;
				case Cmd.CMD_SEND_DVR_FORMAT_TFCARD_CALLBACK:
					iteratorListeners(cmd, d);
					break;
				case Cmd.CMD_SEND_DVR_SETVIDEOSEGMENTSTIME_CALLBACK:
					iteratorListeners(cmd, d);
					break;
				case Cmd.CMD_SEND_TEXT:
					receiveText(d);
					break;
				case Cmd.CMD_SEND_WEIXINMSG:
					receiveWeixinMsg(d);
					break;
				case Cmd.CMD_SEND_POSITION:
					receivePosition(d);
					break;
				case Cmd.CMD_SEND_MUSIC:
					receiveMusic(d);
					break;
				case Cmd.CMD_SEND_UPDATEZIP:
					receiveUpdateZip(d);
					break;
				case Cmd.CMD_SEND_PREPAREMUSIC:
					receivePrepareMsg(d);
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes the callback stored under the acked seq, so a repeated ACK for the same seq finds
	 * nothing. isComplete 0 calls succ and any other value calls faill. Empty or malformed data is
	 * ignored.
	 */
	private void receiveAck(String d) {
		if(callBackMap == null) {
			return;
		}
		
		if(TextUtils.isEmpty(d)) {
			return;
		}
		
		try {
			JSONObject obj = new JSONObject(d);
			
			String seq = obj.getString("seq");
			
			int isComplete = obj.getInt("isComplete");
			
			UdpRequestCallback cb = callBackMap.remove(seq);
			if(cb != null) {
				cb.stopTimoutTimer();
				
				if(isComplete == 0) {
					cb.succ();
				} else {
					cb.faill();
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A missing key throws, so no listener is called; the delivered object's callback stays null.
	 */
	private void receiveUpdateZip(String d) {
		
		try {
			JSONObject obj = new JSONObject(d);
			
			ZipFileInfo z = new ZipFileInfo();
			
			z.name = obj.getString("name");
			z.path = obj.getString("path");
			
			z.packId = obj.getInt("packId");
			z.areaId = obj.getInt("areaId");
			z.verson = obj.getInt("verson");
			z.index = obj.getInt("index");
			z.total = obj.getInt("total");
			z.status = obj.getInt("status");
			
			iteratorListeners(Cmd.CMD_SEND_UPDATEZIP, z);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any missing key aborts delivery to listeners.
	 */
	private void receiveMusic(String d) {
		try {
			JSONObject obj = new JSONObject(d);
			
			BaseFileInfo f = new BaseFileInfo();
			
			f.name = obj.getString("name");
			f.path = obj.getString("path");
			f.index = obj.getInt("index");
			f.total = obj.getInt("total");
			f.status = obj.getInt("status");
			
			iteratorListeners(Cmd.CMD_SEND_MUSIC, f);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void receivePosition(String d) {
		
		iteratorListeners(Cmd.CMD_SEND_POSITION, d);

	}

	private void receiveText(String d) {
		iteratorListeners(Cmd.CMD_SEND_TEXT, d);
	}

	/**
	 * The data string is ignored; the reply always reports success.
	 */
	private void receiveCheckAccount(final String host, int port, int seq, String d) {

		sendAckMessage(host, port, seq, 0);

	}
	
	private void receiveWeixinMsg(String d) {
		iteratorListeners(Cmd.CMD_SEND_WEIXINMSG, d);
	}

	private void receivePrepareMsg(String d) {
		
		try {
			FileListInfo info = new FileListInfo();
			
			JSONObject obj = new JSONObject(d);
			
			info.fileInfos = obj.getString("fileInfos");
			info.totalSize = obj.getInt("size");
			info.filesType = obj.getInt("filesType");
			
			iteratorListeners(Cmd.CMD_SEND_PREPAREMUSIC, info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}


	/**
	 * Synchronized so concurrent senders never receive the same seq.
	 */
	private synchronized int getSeq() {
		return ++sendSeq;
	}

	/**
	 * Runs on the calling thread. The queue's iterator tolerates listeners being added or removed
	 * while delivery is under way.
	 */
	private void iteratorListeners(int cmd, Object obj) {
		if (listeners != null) {
			Iterator<MsgReceiveListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				MsgReceiveListener l = iterator.next();
				if (l.type == cmd) {
					l.receive(obj);
				}
			}
		}
	}

}
