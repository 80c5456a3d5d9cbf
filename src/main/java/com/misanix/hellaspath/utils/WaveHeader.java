package com.misanix.hellaspath.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the 44-byte header of a PCM WAV file, in the form utils/AudioRecorder writes it: "RIFF",
 * size, "WAVE", a 16-byte "fmt " chunk and the "data" chunk size, all little-endian.
 */
public class WaveHeader {

    private int sampleRate;
    private int numBytes;

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Size in bytes of the audio data that follows the header.
     */
    public int getNumBytes() {
        return numBytes;
    }

    /**
     * Throws IOException when the stream ends early or is not a PCM WAV header.
     */
    public void read(InputStream in) throws IOException {
        readTag(in, "RIFF");
        readInt(in); // RIFF chunk size
        readTag(in, "WAVE");
        readTag(in, "fmt ");
        if ( readInt(in) != 16 ) throw new IOException("fmt chunk size is not 16");
        if ( readShort(in) != 1 ) throw new IOException("not PCM");
        readShort(in); // channels
        sampleRate = readInt(in);
        readInt(in); // byte rate
        readShort(in); // block align
        readShort(in); // bits per sample
        readTag(in, "data");
        numBytes = readInt(in);
    }

    private static void readTag(InputStream in, String tag) throws IOException {
        for ( int i = 0; i < tag.length(); i++ ) {
            if ( readByte(in) != tag.charAt(i) )
                throw new IOException(tag + " tag expected");
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if ( b < 0 ) throw new IOException("unexpected end of WAV header");
        return b;
    }

    private static int readInt(InputStream in) throws IOException {
        return readByte(in) | (readByte(in) << 8) | (readByte(in) << 16) | (readByte(in) << 24);
    }

    private static int readShort(InputStream in) throws IOException {
        return readByte(in) | (readByte(in) << 8);
    }
}
