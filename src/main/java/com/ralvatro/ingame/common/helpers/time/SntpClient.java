package com.ralvatro.ingame.common.helpers.time;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple NTP client (SNTP, RFC 4330) over UDP. requestTime asks a server once; the time it got is
 * kept with the elapsedRealtime of the reply, so the current time is
 * getNtpTime() + elapsedRealtime() - getNtpTimeReference().
 */
public class SntpClient {

    private final static String TAG = SntpClient.class.getName();

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_VERSION = 3;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /**
     * Seconds from 1900, the NTP epoch, to 1970: 70 years with 17 leap days.
     */
    private static final long OFFSET_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L;

    /**
     * 0 until a request has succeeded.
     */
    private volatile long ntpTime;
    private volatile long ntpTimeReference;

    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    /**
     * Blocks for up to timeoutMs, so call it off the main thread. Returns false, keeping the last
     * time, when the host is unknown or unreachable or gives no valid server reply.
     */
    public boolean requestTime(String host, int timeoutMs) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT);
            buffer[0] = NTP_VERSION << 3 | NTP_MODE_CLIENT;

            // The server copies this transmit time into its originate time.
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            // Stratum 0 is a "kiss-o'-death" refusal, not a time.
            if ((buffer[0] & 0x7) != NTP_MODE_SERVER || buffer[1] == 0 || read32(buffer, TRANSMIT_TIME_OFFSET) == 0) {
                Log.w(TAG, "Invalid SNTP reply from " + host);
                return false;
            }
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

            // RFC 4330: offset = ((T2 - T1) + (T3 - T4)) / 2, delay = (T4 - T1) - (T3 - T2)
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            long roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            Log.d(TAG, "SNTP round trip " + roundTripTime + " ms, clock offset " + clockOffset + " ms");

            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            Log.w(TAG, "SNTP request to " + host + " failed: " + e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static long read32(byte[] buffer, int offset) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | buffer[offset + i] & 0xff;
        }
        return value;
    }

    /**
     * An NTP time stamp is 32 bits of seconds since 1900 and 32 bits of fraction of a second.
     */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return (seconds - OFFSET_1900_TO_1970) * 1000L + fraction * 1000L / 0x100000000L;
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000L + OFFSET_1900_TO_1970;
        long fraction = millis % 1000L * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> 24 - 8 * i);
            buffer[offset + 4 + i] = (byte) (fraction >> 24 - 8 * i);
        }
    }
}
