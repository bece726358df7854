/*
 * Turns raw byte buffers into in-app broadcasts. handleBytes asks Message2.makeMessage for a typed
 * message and passes it to broadcastMessage; when none comes back, the bytes go to the NMEA parser
 * as text. broadcastMessage picks an intent and extra key by the message's exact class and sends
 * it through LocalBroadcastManager, so only receivers in this process get it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.mcu.BSCMessage;
import hu.ralnovik.mcu.FLUXXMessage;
import hu.ralnovik.mcu.IOMessage;
import hu.ralnovik.mcu.Message2;
import hu.ralnovik.mcu.PCANMessage;
import hu.ralnovik.nmea.NmeaSenctenceParser;
import hu.ralnovik.sync.FileLog;

public class MessageBroadcaster {
	public Context context;
	public NmeaSenctenceParser nmeaParser;

	public MessageBroadcaster(Context context, NmeaSenctenceParser nmeaParser) {
		this.context = context;
		this.nmeaParser = nmeaParser;
	}
	
	public final void broadcastMessage(Message2 msg) {
		if(msg != null) {
			Intent tmpIntent = null;
			// getClass() equality matches exact classes only, so a subclass or any other Message2
			// type gets no intent and nothing is sent.
			if(msg.getClass() == BSCMessage.class) {
				tmpIntent = IntentFilters.BSC_MESSAGE.createIntent();
				tmpIntent.putExtra("BSCMSG", msg.getPayload());
			} else if(msg.getClass() == ASTMessage.class) {
				tmpIntent = IntentFilters.AST_MESSAGE.createIntent();
				tmpIntent.putExtra("ASTMSG", msg.getPayload());
			} else if(msg.getClass() == PCANMessage.class) {
				System.out.println("PCAN message found");
				tmpIntent = IntentFilters.PCAN_MESSAGE.createIntent();
				tmpIntent.putExtra("PCANMSG", msg.getPayload());
			} else if(msg.getClass() == IOMessage.class) {
				tmpIntent = IntentFilters.IO_MESSAGE.createIntent();
				tmpIntent.putExtra("IOMSG", msg.getPayload());
			} else if(msg.getClass() == FLUXXMessage.class) {
				tmpIntent = IntentFilters.FLUXX_MESSAGE.createIntent();
				tmpIntent.putExtra("FLUXXMSG", msg.getPayload());
			}
			if(tmpIntent != null) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(tmpIntent);
			}
		}
	}
	
	
	public void handleBytes(byte[] buffer) {
		try {
			Message2 msg = Message2.makeMessage(buffer);
			if(msg != null) {
				broadcastMessage(msg);
			} else {
				// Decoded with the platform default charset.
				nmeaParser.parseSentence(new String(buffer));
			}
		} catch (Exception e) {
			// Any exception from parsing or broadcasting is logged and swallowed, so callers never
			// see a failure.
			FileLog.e("MessageParser", e.toString() + "; ");
		}
		
	}
}
