/*
 * A Glide ResourceDecoder that turns an InputStream into a GifDrawable. It reads the whole stream
 * into memory and hands a ByteBuffer over those bytes to a ByteBuffer-based GIF decoder. handles
 * checks that animation is not disabled in the options and that the header parsers identify the
 * stream as a GIF. decode then buffers the stream and delegates.
 */
package app.gif;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {

    public static final String TAG = "StreamGifDecoder";
    public final List<ImageHeaderParser> parsers;
    public final ResourceDecoder<ByteBuffer, GifDrawable> decoder;
    public final ArrayPool arrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> decoder, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.decoder = decoder;
        this.arrayPool = arrayPool;
    }

    @Override
    public Resource<GifDrawable> decode(@NonNull InputStream source,
                                                  int width,
                                                  int height, @NonNull Options options) throws IOException {
        // If reading fails, streamToBytes yields null and decode returns null instead of
        // propagating the IOException.
        byte[] data = streamToBytes(source);
        if (data == null) return null;
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return decoder.decode(byteBuffer, width, height, options);
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        // The options check comes first, so when DISABLE_ANIMATION is set the header is never read
        // and false is returned.
        return !options.get(GifOptions.DISABLE_ANIMATION)
                && ImageHeaderParser.ImageType.GIF == ImageHeaderParserUtils.getType(parsers, source, arrayPool);
    }

    public static byte[] streamToBytes(InputStream stream) {
        // Both the buffer's initial size and the read chunk are 16384 bytes. For example, if each
        // read fills the chunk, a 40000-byte stream is copied in reads of 16384, 16384 and 7232
        // bytes before read returns -1.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
        try {
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = stream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Error reading data from stream", e);
            }
            return null;
        }
        return buffer.toByteArray();
    }
}
