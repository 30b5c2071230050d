/*
 * Wraps one HttpResponse and hands out its entity, either as a raw stream from getContent or as
 * decoded text from getBody. getBody reads the whole entity through readString, which closes the
 * stream and consumes the entity, then passes the text to AppUtils.toText. The body is therefore
 * meant to be read only once, in one of the two ways.
 */
package com.garvario.net;

import com.garvario.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class ResponseBody {
    private static Pattern numericEntityPattern = Pattern.compile("&#([0-9]{3,5});");
    private boolean consumed;
    private final HttpResponse response;

    public ResponseBody(HttpResponse response) {
        consumed = false;
        this.response = response;
    }

    /**
     * Returns null when the response has no entity. An IllegalStateException, which HttpEntity
     * throws for content that has already been consumed, and any IOException are both turned into
     * RequestException.
     */
    public InputStream getContent() throws NetException {
        try {
            HttpEntity entity = response.getEntity();
            return entity != null ? entity.getContent() : null;
        }
        catch(IllegalStateException e) {
            throw sneakyThrow(new RequestException(e.getMessage(), e));
        }
        catch(IOException e) {
            throw sneakyThrow(new RequestException(e.getMessage(), e));
        }
    }

    /**
     * An IOException is wrapped in RequestException. Anything else is rethrown as it is, such as
     * the IllegalArgumentException that readString throws for a missing entity.
     */
    public String getBody() throws NetException {
        try {
            return AppUtils.getInstance().toText(readString(response.getEntity()));
        }
        catch(Throwable t) {
            if(t instanceof IOException)
                throw sneakyThrow(new RequestException(t.getMessage(), (IOException) t));
            throw sneakyThrow(t);
        }
    }

    /**
     * Lines are joined with their line breaks dropped, so "a\nb" becomes "ab". The finally block
     * closes the reader and stream and consumes the entity, whether reading succeeds or fails.
     */
    public static String readString(HttpEntity entity) {
        try {
            StringBuilder content = new StringBuilder();
            if(entity == null)
                throw new IllegalArgumentException("HTTP entity may not be null");
            InputStream instream = null;
            BufferedReader reader = null;
            try {
                instream = entity.getContent();
                reader = new BufferedReader(new InputStreamReader(instream));
                String line;
                while((line = reader.readLine()) != null)
                    content.append(line);
            }
            finally {
                if(reader != null)
                    reader.close();
                if(instream != null)
                    instream.close();
                if(entity != null)
                    entity.consumeContent();
            }
            return content.toString();
        }
        catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
