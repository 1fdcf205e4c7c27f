package com.fenvonix.messenger.network;

import com.fenvonix.messenger.utils.Const;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file's request body that reports the upload's progress, 0 to 100, while it is written; the
 * subject completes once the body has been written the given number of times.
 */
public class ProgressRequestBodyObservable extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private final File file;
    private final int writes;
    private final Const.ContentType contentType;
    private final PublishSubject<Float> progressSubject = PublishSubject.create();
    private int written;

    public ProgressRequestBodyObservable(File file, int writes, Const.ContentType contentType) {
        this.file = file;
        this.writes = writes;
        this.contentType = contentType;
    }

    public PublishSubject<Float> getProgressSubject() {
        return progressSubject;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType.mediaType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long uploaded = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            progressSubject.onNext(0f);
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                progressSubject.onNext(100f * uploaded / total);
            }
        }
        if (++written >= writes) {
            progressSubject.onComplete();
        }
    }
}
