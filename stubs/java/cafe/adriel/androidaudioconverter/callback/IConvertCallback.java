package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

/** Stand-in for the AndroidAudioConverter library (not served by any registry here): conversion result. */
public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
