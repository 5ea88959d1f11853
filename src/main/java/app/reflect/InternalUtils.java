/*
 * Static helpers for several separate jobs. They write an optional Parcelable behind a presence
 * flag, create single-interface proxies, and parse XML from files, classpath resources, streams or
 * URLs with a namespace-aware parser that turns off external entities where the parser allows it.
 * They also fetch the WebView support-library provider factory by reflection, build bitmap
 * descriptors through the factory held in the static field, map primitive classes to their
 * wrappers, cache intercepted continuations and start coroutines, and find the emoji metadata in a
 * font's 'meta' table. parseXmlFile and parseXmlUrl each open a stream and hand it to
 * parseXmlStream, which builds a fresh parser on every call.
 */
package app.reflect;

import A2.d;
import A2.e;
import A2.i_2;

import B0.O_2;

import G1.j_2;

import H1.k_2;
import H1.m_2;

import I2.p_2;

import J2.c_2;
import J2.g;
import J2.n_2;

import P2.r_2;

import U2.h_2;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import v0.f_2;

import v1.A_2;

/**
 * Every member is static, and the only state is the bitmapDescriptorFactory field.
 */
public abstract class InternalUtils {
    /**
     * fromBitmap and fromPath both read this field and check it with the message
     * "IBitmapDescriptorFactory is not initialized", so it has to be set before either of them
     * runs.
     */
    public static m_2 bitmapDescriptorFactory;

    /**
     * Writes a flag of 1 and then the object's own fields, or only a flag of 0 for null, so a
     * reader can tell the two cases apart by reading the int first.
     */
    public static void writeNullableParcelable(final Parcel parcel, final Parcelable parcelable) {
        if (parcelable != null) {
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }

    /**
     * Returns null when there is no handler instead of building a proxy. Otherwise the proxy
     * implements only cls, is defined in this class's loader, and is checked by cast before it is
     * returned.
     */
    public static Object newProxy(Class cls, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return cls.cast(Proxy.newProxyInstance(InternalUtils.class.getClassLoader(), new Class[]{cls}, invocationHandler));
    }

    public static DocumentBuilder createDocumentBuilder() {
        DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
        newInstance.setNamespaceAware(true);
        // Keep external entities out of parsed documents where the parser allows it
        try {
            newInstance.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        try {
            newInstance.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        s2.a_2 javaVersion = s2.a_2.c;
        String property = System.getProperty("java.specification.version");
        // Falls back to java.version when the specification version is missing or empty. If the
        // text does not parse as a float, for example "1.8.0_292", versionNumber stays at 0 and
        // the DTD setting below is skipped.
        String version = property == null || property.length() == 0 ? System.getProperty("java.version") : property;
        float versionNumber = 0.0F;
        try {
            versionNumber = Float.parseFloat(version.trim());
        } catch (NumberFormatException ex) {
        }
        // Only at 1.6 or later is loading of external DTDs switched off. If the parser rejects
        // that feature, the looked-up message is logged at finest level and the build goes on.
        if (versionNumber >= 1.6) {
            try {
                newInstance.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ex) {
                String message = w2.a_2.a("XML.NonvalidatingNotSupported");
                w2.a_2.c().finest(message);
            }
        }
        try {
            // The method declares no checked exceptions, so j_2 must be unchecked. A parser that
            // cannot be built is logged and then surfaces to the caller as j_2.
            return newInstance.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            String message = w2.a_2.a("XML.ParserConfigurationException");
            w2.a_2.c().finest(message);
            throw new j_2(ex);
        }
    }

    /**
     * From API 28 the WebView class loader is read directly. Earlier versions call WebView's
     * non-public static getFactory and use the loader of the object it returns. In both cases the
     * glue class is resolved through that loader rather than the app's.
     */
    public static InvocationHandler getWebViewProviderFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader classLoader;
        if (Build.VERSION.SDK_INT >= 28) {
            classLoader = WebView.getWebViewClassLoader();
        } else {
            Object obj = null;
            try {
                Method declaredMethod = WebView.class.getDeclaredMethod("getFactory");
                declaredMethod.setAccessible(true);
                obj = declaredMethod.invoke(null);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                // Reflection failures on the older path turn unchecked here, while failures in the
                // final lookup below come out as the declared checked exceptions.
                throw new RuntimeException(ex);
            }
            classLoader = obj.getClass().getClassLoader();
        }
        // Passing false to forName loads the glue class without running its static initializer.
        // The static no-argument factory method is invoked, and its result is cast to
        // InvocationHandler.
        return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, classLoader).getDeclaredMethod("createWebViewProviderFactory", new Class[0]).invoke(null, new Object[0]);
    }

    /**
     * Sends the bitmap as transaction code 6 to the factory, reads a strong binder from the reply
     * and wraps it via B1.b_2.H1 in f_2. fromPath follows the same path with code 7 and a string.
     */
    public static f_2 fromBitmap(final Bitmap bitmap) {
        A_2.i(bitmap, "image must not be null");
        try {
            final m_2 factory = bitmapDescriptorFactory;
            A_2.i(factory, "IBitmapDescriptorFactory is not initialized");
            final Parcel data = ((k_2) factory).c0();
            H1.j_2.c(data, bitmap);
            final Parcel reply = ((k_2) factory).Z(data, 6);
            final B1.a_2 wrapper = B1.b_2.H1(reply.readStrongBinder());
            reply.recycle();
            return new f_2(wrapper);
        } catch (RemoteException ex) {
            throw new j_2(ex);
        }
    }

    public static f_2 fromPath(final String s) {
        A_2.i(s, "absolutePath must not be null");
        try {
            final m_2 factory = bitmapDescriptorFactory;
            A_2.i(factory, "IBitmapDescriptorFactory is not initialized");
            final Parcel data = ((k_2) factory).c0();
            // The path string follows whatever c0 already wrote into the data parcel.
            data.writeString(s);
            final Parcel reply = ((k_2) factory).Z(data, 7);
            final B1.a_2 wrapper = B1.b_2.H1(reply.readStrongBinder());
            reply.recycle();
            return new f_2(wrapper);
        } catch (RemoteException ex) {
            throw new j_2(ex);
        }
    }

    /**
     * Maps a primitive class to its wrapper type, for example int to Integer or void to Void.
     * Non-primitive classes, Integer included, come back unchanged.
     */
    public static final Class toBoxedClass(M2.b_2 kClass) {
        g.e(kClass, "<this>");
        final Class cls = ((c_2) kClass).a();
        if (cls.isPrimitive()) {
            // The cases cover all nine primitive names, so only non-primitive classes reach the
            // final return.
            switch (cls.getName()) {
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "double":
                    return Double.class;
                case "float":
                    return Float.class;
                case "int":
                    return Integer.class;
                case "long":
                    return Long.class;
                case "short":
                    return Short.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
            }
        }
        return cls;
    }

    /**
     * Continuations that are not C2.c_2 pass through untouched. For a C2.c_2, the first call looks
     * up e.q in its context and wraps it in h_2 when that lookup finds something, or else uses the
     * continuation itself. The result is cached in s and returned on later calls.
     */
    public static d intercepted(d continuation) {
        C2.c_2 impl;
        g.e(continuation, "<this>");
        if (continuation instanceof C2.c_2) {
            impl = (C2.c_2) continuation;
        } else {
            impl = null;
        }
        if (impl != null) {
            d cached = impl.s;
            if (cached != null) {
                continuation = cached;
            } else {
                A2.f_2 interceptor = (A2.f_2) impl.getContext().i(e.q);
                if (interceptor != null) {
                    continuation = new h_2((r_2) interceptor, impl);
                } else {
                    continuation = impl;
                }
                // The result is stored even when no interceptor was found, so as long as s is not
                // cleared the context lookup runs once per continuation.
                impl.s = continuation;
            }
        }
        return continuation;
    }

    /**
     * An existing file on disk wins. Otherwise s is treated as a classpath resource rooted at "/",
     * so "config.xml" becomes "/config.xml". A resource that does not exist returns null instead
     * of throwing.
     */
    public static Document parseXmlFile(String s) {
        if (s != null) {
            int ignored = w2.b_2.a;
            File file = new File(s);
            boolean exists = file.exists();
            Object opened;
            try {
                if (exists) {
                    opened = new FileInputStream(file);
                } else {
                    opened = w2.b_2.class.getResourceAsStream("/".concat(s));
                }
            } catch (Exception ex) {
                // Storing the exception in the same variable lets one type check after the try
                // choose between raising a CannotOpenFile error that names s and going on to
                // parse.
                opened = ex;
            }
            if (opened instanceof Exception) {
                String message = w2.a_2.b("generic.CannotOpenFile", s);
                throw new j_2(message, (Exception) opened);
            }
            InputStream inputStream = (InputStream) opened;
            if (inputStream != null) {
                return parseXmlStream(inputStream);
            }
            return null;
        }
        // A null name is rejected with IllegalArgumentException before any file or resource
        // lookup.
        String message = w2.a_2.a("nullValue.FileIsNull");
        throw new IllegalArgumentException(message);
    }

    /**
     * SAX and I/O errors while parsing are both wrapped in j_2, with the stream in the message.
     * Parser build failures also come out as j_2, from createDocumentBuilder.
     */
    public static Document parseXmlStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                return createDocumentBuilder().parse(inputStream);
            } catch (SAXException ex) {
                String message = w2.a_2.b("generic.ExceptionAttemptingToParseXml", inputStream);
                throw new j_2(message, ex);
            } catch (IOException ex) {
                String message = w2.a_2.b("generic.ExceptionAttemptingToParseXml", inputStream);
                throw new j_2(message, ex);
            }
        } else {
            String message = w2.a_2.a("nullValue.InputStreamIsNull");
            throw new IllegalArgumentException(message);
        }
    }

    public static Document parseXmlUrl(URL url) {
        String message;
        if (url != null) {
            try {
                // parseXmlStream already catches its own IOException, so only an IOException from
                // openStream reaches this handler. Its message includes the URL text when that
                // text is non-null.
                return parseXmlStream(url.openStream());
            } catch (IOException ex) {
                String urlText = url.toString();
                if (urlText != null) {
                    message = w2.a_2.b("generic.ExceptionAttemptingToParseXml", urlText);
                } else {
                    message = w2.a_2.a("generic.ExceptionAttemptingToParseXml");
                }
                throw new j_2(message, ex);
            }
        }
        String nullMessage = w2.a_2.a("nullValue.URLIsNull");
        throw new IllegalArgumentException(nullMessage);
    }

    // Finds the 'meta' table of the font file and returns the data of its 'Emji'/'emji' entry
    public static N.b_2 readMetadata(MappedByteBuffer mappedBuffer) throws IOException {
        // The duplicate has its own position and byte order, so this walk does not move the
        // caller's buffer.
        ByteBuffer buffer = mappedBuffer.duplicate();
        // OpenType headers and table records are big-endian.
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(buffer.position() + 4);
        // Skips the 4-byte version, then reads the table count as unsigned. More than 100 tables
        // counts as unreadable, as does a font with no usable entry.
        int tableCount = buffer.getShort() & 0xffff;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) buffer).position(buffer.position() + 6);
        int entryIndex = 0;
        int tableIndex = 0;
        long metaOffset;
        // Each 16-byte table record holds a tag, a checksum (skipped), an offset and a length
        // (skipped). The loop stops at the 'meta' tag with its offset, or sets -1 once all records
        // are checked.
        while (true) {
            if (tableIndex >= tableCount) {
                metaOffset = -1L;
                break;
            }
            int tag = buffer.getInt();
            ((Buffer) buffer).position(buffer.position() + 4);
            metaOffset = buffer.getInt() & 0xffffffffL;
            ((Buffer) buffer).position(buffer.position() + 4);
            // 'meta'
            if (1835365473 == tag) {
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1L) {
            // Turns the absolute table offset into a relative skip from the current position.
            int skip = (int) (metaOffset - buffer.position());
            ((Buffer) buffer).position(buffer.position() + skip);
            ((Buffer) buffer).position(buffer.position() + 12);
            // Skips the meta header's 12 bytes of version, flags and reserved fields, then reads
            // the unsigned count of data maps, each holding a tag, an offset and a length.
            long entryCount = buffer.getInt() & 0xffffffffL;
            while (entryIndex < entryCount) {
                int tag = buffer.getInt();
                long dataOffset = buffer.getInt() & 0xffffffffL;
                // The length is read only to step to the next map.
                buffer.getInt();
                // 'Emji' or 'emji'
                if (1164798569 != tag && 1701669481 != tag) {
                    entryIndex++;
                    continue;
                }
                ((Buffer) buffer).position((int) (dataOffset + metaOffset));
                N.b_2 metadata = new N.b_2();
                // The emoji data is little-endian, unlike the font tables. It opens with an int
                // offset to its root table, and the int stored at that table is the distance back
                // to a second structure. For example, a table at 100 holding 20 puts that
                // structure at 80, and the short read there goes into d.
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                int rootOffset = buffer.getInt(buffer.position());
                int tablePosition = buffer.position() + rootOffset;
                metadata.b = buffer;
                metadata.a = tablePosition;
                int vtablePosition = metadata.c = tablePosition - buffer.getInt(tablePosition);
                metadata.d = metadata.b.getShort(vtablePosition);
                return metadata;
            }
        }
        // Reached when there is no 'meta' table or it has no Emji or emji map.
        throw new IOException("Cannot read metadata.");
    }

    public static void resumeCoroutine(p_2 block, P2.a_2 receiver, P2.a_2 completion) {
        try {
            // Builds a continuation from block with i(completion, receiver), passes it through
            // intercepted and hands it with y2.h_2.a to U2.a_2.g.
            U2.a_2.g(intercepted(((C2.a_2) block).i(completion, receiver)), y2.h_2.a);
        } catch (Throwable th) {
            // Any throwable is first passed to completion as O_2.g(th) and then rethrown, so both
            // the completion and the caller see the failure.
            completion.e(O_2.g(th));
            throw th;
        }
    }

    /**
     * Wraps completion in B2.b_2 when its context is exactly A2.j_2.q, or otherwise in B2.c_2
     * together with that context. It then calls block.f directly with the receiver and the wrapper
     * and returns whatever f returns.
     */
    public static Object startCoroutine(final p_2 block, final Object receiver, d completion) {
        g.e(block, "<this>");
        i_2 context = completion.getContext();
        C2.a_2 continuation;
        if (context == A2.j_2.q) {
            continuation = new B2.b_2(completion);
            // A second read of the context must still be A2.j_2.q, or the call is rejected with
            // the restricted-suspension message.
            if (completion.getContext() != A2.j_2.q) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
            }
        } else {
            continuation = new B2.c_2(completion, context);
        }
        n_2.a(2, block);
        return block.f(receiver, continuation);
    }

    /**
     * Returns the value among 1, 2 and 3 whose ordinal (value minus one) equals the argument, so 0
     * gives 1 and 2 gives 3. Any other input, such as -1 or 3, falls back to 1.
     */
    public static int nextInRange(int ordinal) {
        int[] values = {1, 2, 3};
        for (int index = 0; index < 3; index++) {
            int value = values[index];
            int valueOrdinal = value - 1;
            if (value == 0) {
                throw null;
            }
            if (valueOrdinal == ordinal) {
                return value;
            }
        }
        return 1;
    }
}
