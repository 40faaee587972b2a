/*
 * Builds a minimal GIF in memory and checks the app's stream decoder. The decoder accepts the GIF
 * and decodes it into a GifDrawable of the built width and height. It refuses bytes that are not a
 * GIF, and refuses the same GIF once animation is disabled in the options. gif writes the header
 * blocks, then packs the LZW codes into bytes before closing the file.
 */
package app.gif;

import static org.junit.Assert.*;

import android.content.Context;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamGifDecoderTest {

    /** A one-frame GIF of w x h pixels, all white, with 3-bit LZW codes (a clear code before each pixel). */
    private static byte[] gif(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        // Width and height are cast to single bytes, so both must stay below 256.
        out.writeBytes(new byte[] {(byte) w, 0, (byte) h, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1});
        out.writeBytes(new byte[] {0x2C, 0, 0, 0, 0, (byte) w, 0, (byte) h, 0, 0, 2});
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        int acc = 0, bits = 0;
        // Writes 2*w*h+1 codes, the last one different from the rest. For 5 by 3 that is 31 codes.
        for (int i = 0; i <= 2 * w * h; i++) {
            acc |= (i == 2 * w * h ? 5 : i % 2 == 0 ? 4 : 1) << bits;
            // Codes are packed from the low bits up, and a byte is written whenever 8 bits are
            // collected. Tracing the first three codes: 4 leaves acc 4 with 3 bits; 1<<3 makes acc
            // 12 with 6 bits; 4<<6 makes acc 268 with 9 bits. That writes byte 12 and leaves acc 1
            // with 1 bit.
            for (bits += 3; bits >= 8; bits -= 8, acc >>>= 8) lzw.write(acc & 0xFF);
        }
        // The leftover bits go out as one last byte, with its high bits zero. For 5 by 3, 93 bits
        // give 11 full bytes plus this one, 12 in all.
        if (bits > 0) lzw.write(acc);
        // The whole code stream goes out as a single sub-block whose length fits in one byte. That
        // holds while ceil(3*(2*w*h+1)/8) is at most 255, which is w*h up to 339.
        out.write(lzw.size());
        out.writeBytes(lzw.toByteArray());
        out.writeBytes(new byte[] {0, 0x3B});
        return out.toByteArray();
    }

    @Test
    public void decodesGifStreamIntoDrawableOfItsSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        LruArrayPool arrayPool = new LruArrayPool();
        StreamGifDecoder decoder = new StreamGifDecoder(parsers,
                new ByteBufferGifDecoder(context, parsers, new LruBitmapPool(1 << 20), arrayPool), arrayPool);
        byte[] data = gif(5, 3);
        Options options = new Options();

        assertTrue(decoder.handles(new ByteArrayInputStream(data), options));
        // The requested size equals the image's, so the drawable's intrinsic size can be checked
        // against 5 by 3.
        Resource<GifDrawable> resource = decoder.decode(new ByteArrayInputStream(data), 5, 3, options);
        assertEquals(5, resource.get().getIntrinsicWidth());
        assertEquals(3, resource.get().getIntrinsicHeight());

        assertFalse(decoder.handles(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}), options));
        options.set(GifOptions.DISABLE_ANIMATION, true);
        // With DISABLE_ANIMATION set, the same GIF bytes are no longer handled.
        assertFalse(decoder.handles(new ByteArrayInputStream(data), options));
    }
}
