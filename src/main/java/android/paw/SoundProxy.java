/*
 * Wraps one MediaPlayer around a sound cached as a file in the app's private storage. A
 * constructor either hashes stream contents into a CRC-based file name or loads a named raw
 * resource, writing the file only when it is missing. The player then needs _realise, _prefetch
 * and _start in that order. _state records the last requested play state for callers, and static
 * helpers locate raw resources, read streams fully and compute CRC-32.
 */
package android.paw;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundProxy {

    /**
     * _state values; they follow the requested action even when the player is gone or has no data.
     */
    static final int S_PLAYING = 0;
    static final int S_PAUSED = 1;
    static final int S_STOPPED = 2;

    public int _state = S_STOPPED;
    private File dataFile;
    /**
     * Created idle in each constructor and set to null by _close, which the null checks below
     * allow for.
     */
    private MediaPlayer mp;

    private String name;

    public SoundProxy(InputStream input, String type) throws IOException {
        // Read the input stream into a CRC hash and write out a file using that hash.
        byte[] contents = toByteArray(input, 4096);
        int crc = calcCrc(contents);

        // An unrecognized type leaves ext null, and string concatenation writes it as the text
        // "null" in the file name.
        String ext = null;
        if (type.equals("audio/x-mid") || type.equals("audio/x-midi") || type.equals("audio/midi")) {
            ext = ".midi";
        } else if (type.equals("audio/x-wav")) {
            ext = ".wav";
        } else if (type.equals("audio/mpeg")) {
            ext = ".mp3";
        } else if (type.equals("audio/ogg")) {
            ext = ".ogg";
        }

        // e.g. crc -123 and "audio/mpeg" give "-123.mp3"; getFileStreamPath and openFileOutput
        // resolve this name in the same files directory, so the exists check finds files cached
        // earlier.
        name = crc + ext;
        dataFile = PawAndroid.actInstance.getFileStreamPath(name);

        if (!dataFile.exists()) {
            cacheSoundFile(dataFile, contents);
        }
        mp = new MediaPlayer();
        mp.setVolume(1.0f, 1.0f);
    }

    public SoundProxy(String szSound, String type) throws IOException {
        // Expects a leading '/', as getSoundAndroidName produces; "/click.mp3" becomes
        // "click.mp3".
        name = szSound.substring(1);
        dataFile = PawAndroid.actInstance.getFileStreamPath(name);
        if (!dataFile.exists()) {
            // A missing resource makes toByteArray return null, so cacheSoundFile clears dataFile
            // and the player is later left without a source.
            byte[] contents = toByteArray(szSound);
            cacheSoundFile(dataFile, contents);
        }
        mp = new MediaPlayer();
        mp.setVolume(1.0f, 1.0f);
    }

    public static int calcCrc(byte[] bytes) {
        // Reflected CRC-32 with all-ones start and final inversion; the byte's sign extension is
        // masked off by & 0xff, and the result can be negative.
        int crc = 0xffffffff;
        int poly = 0xEDB88320;
        for (int x = 0; x < bytes.length; x++) {
            byte b = bytes[x];
            int temp = (crc ^ b) & 0xff;
            for (int i = 0; i < 8; i++) {
                if ((temp & 1) == 1) {
                    temp = (temp >>> 1) ^ poly;
                } else {
                    temp = (temp >>> 1);
                }
            }
            crc = (crc >>> 8) ^ temp;
        }
        return ~crc;
    }

    public static InputStream getStream(String file) {
        LocalStream bis = null;
        if (file != null) {
            // e.g. "snd/click.mp3" becomes "/snd/click.mp3" and the resource name "click"; without
            // a dot the whole last segment is used.
            if (!file.startsWith("/")) {
                file = "/" + file;
            }
            Resources resources = PawAndroid.actInstance.getResources();
            int idx = file.lastIndexOf("/");
            int sep = file.lastIndexOf(".");
            if (sep < 0) {
                sep = file.length();
            }
            String iname = file.substring(idx + 1, sep);

            int id = resources.getIdentifier(iname, "raw", PawAndroid.actInstance.getClass().getPackage().getName());
            // The second lookup uses "f" plus the lowercase hex CRC of the normalized path's bytes
            // in the default charset.
            if (id == 0) {
                int crc = SoundProxy.calcCrc(file.getBytes());
                iname = "f" + Integer.toHexString(crc);
                id = resources.getIdentifier(iname, "raw", PawAndroid.actInstance.getClass().getPackage().getName());
            }
            // Returns null when neither name matches a raw resource.
            if (id == 0) {
                Log.w("Class.getResourceAsStream()", "[" + file + "] does not exist!");
            } else { // wrap with local 32k buffer
                bis = new LocalStream(resources.openRawResource(id), 32 * 1024);
            }
        }
        return bis;
    }

    public static byte[] toByteArray(String file) {
        // A bufsize of 0 selects the default 4096.
        return toByteArray(getStream(file), 0);
    }

    /**
     * Read an entire {@link InputStream} to memory and return the array.
     */
    public static byte[] toByteArray(InputStream in, int bufsize) {
        byte[] output = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            if (bufsize <= 0) bufsize = 4096;
            // A size of 1 reads byte by byte, any other size in blocks; the block loop stops when
            // read returns 0 or -1.
            if (bufsize != 1) {
                byte[] buf = new byte[bufsize];
                int n;
                while ((n = in.read(buf, 0, buf.length)) > 0) {
                    bos.write(buf, 0, n);
                }
            } else {
                int val;
                while ((val = in.read()) != -1) {
                    bos.write(val);
                }
            }
            // Any exception, including a null stream, skips this and returns null even if some
            // bytes were read; both streams are closed either way.
            output = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
        } finally {
            if (bos != null) try {
                bos.close();
            } catch (Exception x) {
            }
            if (in != null) try {
                in.close();
            } catch (Exception x) {
            }
        }
        return output;
    }

    private void cacheSoundFile(File file, byte[] contents) throws IOException {
        // Zero-length contents are not cached and leave dataFile unset.
        if (contents == null || contents.length == 0) {
            Log.w("SoundProxy()", "Audio file is 0 length " + contents);
            dataFile = null;
            return;
        }

        Log.i("SoundProxy.cacheSoundFile()", "Caching " + name);

        // Writes through name rather than file; both resolve to the same path in the files
        // directory.
        FileOutputStream fos = PawAndroid.actInstance.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            fos.write(contents);
        } finally {
            fos.close();
        }

        // Mark the tmp file for deletion.
        file.deleteOnExit();
    }

    public void setVolume(float v) {

        System.out.println("sound volume " + v + " :" + dataFile);
        mp.setVolume(v, v);
    }

    /**
     * The platform lets the caller close the descriptor once setDataSource returns, so closing fis
     * right after is allowed. With no cached file nothing is set, so the later prepare fails
     * silently and _start skips playback.
     */
    protected void _realise() {
        if (dataFile != null) {
            System.out.println("sound realise " + dataFile);

            try {
                FileInputStream fis = new FileInputStream(dataFile);
                try {
                    // setDataSource moves the player from Idle to Initialized.
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void _prefetch() {
        try {
            System.out.println("sound prefetch " + dataFile);

            // Prepare the MediaPlayer object; failures are ignored.
            mp.prepare();
        } catch (Exception e) {
        }
    }

    /**
     * _state becomes PLAYING even when nothing started, so resumeSound never restarts it.
     */
    protected void _start() {
        // a player with no data source (no sound cached) can't start
        if (mp != null && dataFile != null) {
            System.out.println("sound start " + dataFile);

            mp.start();
        }
        _state = S_PLAYING;
    }

    protected void pause() {
        if (mp != null) {
            mp.pause();
        }
        _state = S_PAUSED;
    }

    protected void _stop() {
        // stopping only pauses the player
        if (mp != null) {
            // The position is kept, so a later _start continues where it stopped; only _deallocate
            // rewinds to 0.
            mp.pause();
        }
        _state = S_STOPPED;
    }

    protected void setLoop(boolean loop) {
        if (mp != null) {
            mp.setLooping(loop);
        }
    }

    protected void _deallocate() {
        // If we never started consider it deallocated.
        if (mp != null && mp.getCurrentPosition() != 0) {
            // Rewinds a player that has moved past position 0 so the next _start plays from the
            // beginning; a player still at 0 is left alone.
            mp.start();
            mp.pause();
            mp.seekTo(0);
        }
    }

    /**
     * Frees the native player; afterwards _start, pause, _stop, setLoop and _deallocate leave it
     * alone, and nothing here creates a new one.
     */
    protected void _close() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /**
     * 32 KB-buffered resource stream returned by getStream; every override delegates to
     * BufferedInputStream, most of them under this object's lock.
     */
    private static class LocalStream extends BufferedInputStream {
        public LocalStream(InputStream in) {
            super(in);
        }

        public LocalStream(InputStream in, int size) {
            super(in, size);
        }

        public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
            return super.read(buffer, offset, length);
        }

        public int read(byte[] buffer) throws IOException {
            return super.read(buffer);
        }

        public synchronized int read() throws IOException {
            return super.read();
        }

        public synchronized void reset() throws IOException {
            super.reset();
        }

        public synchronized int available() throws IOException {
            return super.available();
        }

        public synchronized void mark(int readlimit) {
            super.mark(readlimit);
        }

        public synchronized long skip(long amount) throws IOException {
            return super.skip(amount);
        }

        public synchronized void close() throws IOException {
            super.close();
        }
    }

}
