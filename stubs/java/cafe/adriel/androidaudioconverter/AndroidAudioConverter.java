/*
 * Unlike the real library, which runs FFmpeg, needs its load step and accepts many input formats,
 * this stub has no load method and reads only uncompressed PCM WAV, so any other input reaches the
 * callback through onFailure.
 */
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;
import de.sciss.jump3r.lowlevel.LameEncoder;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the AndroidAudioConverter library (not served by any registry here): PCM WAV to MP3 with jump3r. */
public class AndroidAudioConverter {
    private File file;
    private AudioFormat format = AudioFormat.MP3;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /**
     * The context is ignored here, whereas the real library keeps it to run FFmpeg.
     */
    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Converts on a background thread; the callback runs on the main thread. */
    public void convert() {
        final File in = file;
        final IConvertCallback cb = callback;
        final String ext = format.getFormat();
        new Thread(() -> {
            Runnable result;
            try {
                String name = in.getName();
                int dot = name.lastIndexOf('.');
                File out = new File(in.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + ext);
                encode(in, out);
                result = () -> cb.onSuccess(out);
            } catch (Exception e) {
                result = () -> cb.onFailure(e);
            }
            if (cb != null) {
                new Handler(Looper.getMainLooper()).post(result);
            }
        }, "AudioConverter").start();
    }

    /** Encodes a PCM RIFF/WAVE file to MP3; a partial output is deleted on failure. */
    static void encode(File wav, File mp3) throws IOException {
        if (!wav.isFile()) {
            throw new IOException("No such file: " + wav);
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wav)));
                OutputStream out = new FileOutputStream(mp3)) {
            String riff = id(in);
            in.readInt();
            if (!riff.equals("RIFF") || !id(in).equals("WAVE")) {
                throw new IOException("Not a WAV file: " + wav);
            }
            int channels = 0, rate = 0, bits = 0;
            while (true) {
                String chunk;
                long size;
                try {
                    chunk = id(in);
                    size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                } catch (EOFException e) {
                    throw new IOException("No data chunk: " + wav);
                }
                if (chunk.equals("fmt ")) {
                    if (Short.reverseBytes(in.readShort()) != 1) {
                        throw new IOException("Not PCM: " + wav);
                    }
                    channels = Short.reverseBytes(in.readShort());
                    rate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(6);
                    bits = Short.reverseBytes(in.readShort());
                    skip(in, size - 16 + (size & 1));
                } else if (chunk.equals("data")) {
                    if (channels == 0) {
                        throw new IOException("No fmt chunk before data: " + wav);
                    }
                    writeMp3(in, size, channels, rate, bits, out);
                    return;
                } else {
                    skip(in, size + (size & 1));
                }
            }
        } catch (IOException | RuntimeException e) {
            mp3.delete();
            throw e;
        }
    }

    private static void writeMp3(DataInputStream in, long size, int channels, int rate, int bits, OutputStream out)
            throws IOException {
        LameEncoder enc = new LameEncoder(new javax.sound.sampled.AudioFormat(rate, bits, channels, bits > 8, false),
                128, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        try {
            byte[] pcm = new byte[enc.getPCMBufferSize()];
            byte[] mp3 = new byte[enc.getMP3BufferSize()];
            int frame = channels * ((bits + 7) / 8);
            long left = size == 0 ? Long.MAX_VALUE : size;
            while (left > 0) {
                int len = 0;
                int want = (int) Math.min(pcm.length, left);
                for (int n; len < want && (n = in.read(pcm, len, want - len)) > 0; ) {
                    len += n;
                }
                left = len < want ? 0 : left - len;
                len -= len % frame;
                if (len > 0) {
                    out.write(mp3, 0, enc.encodeBuffer(pcm, 0, len, mp3));
                }
            }
            out.write(mp3, 0, enc.encodeFinish(mp3));
        } finally {
            enc.close();
        }
    }

    private static String id(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "US-ASCII");
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        for (long s; n > 0; n -= s) {
            if ((s = in.skip(n)) <= 0) {
                throw new EOFException();
            }
        }
    }
}
