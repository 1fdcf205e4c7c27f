package cafe.adriel.androidaudioconverter.model;

/** Stand-in for the AndroidAudioConverter library (not served by any registry here): target formats. */
public enum AudioFormat {
    MP3;

    /** The file extension, e.g. "mp3". */
    public String getFormat() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
