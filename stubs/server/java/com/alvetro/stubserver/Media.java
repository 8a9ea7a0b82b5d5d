/*
 * Stands in for the app's server: the media and pages it serves, made on request. Pictures are
 * small one-colour PNGs, sounds are WAV tones as long as the item they belong to, videos are
 * MP4s of one still H.264 frame, lyrics come from the content, packages (interactive lessons,
 * games, skins) are zips built on the fly, and each web page is a plain HTML page.
 */
package com.alvetro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.alvetro.stubserver.StubServer.Call;
import static com.alvetro.stubserver.StubServer.Fail;
import static com.alvetro.stubserver.StubServer.Reply;
import static com.alvetro.stubserver.StubServer.objects;
import static com.alvetro.stubserver.StubServer.s;

/**
 * Answers media and page requests with content made on each call instead of stored files: serve
 * picks a maker from the type that type() gives for the extension. Every picture extension yields
 * PNG bytes labelled image/png, and every sound extension yields 8 kHz WAV labelled audio/wav,
 * whatever format was asked for. Colours and pitches come from an md5 of the name, so the same
 * name always gives the same picture, tone and video. A package zip lists its files in success.txt
 * after an md5 of the server URL and the request. Unknown extensions and names the content lacks
 * end in a 404 Fail.
 */
final class Media {

    private Media() {
    }

    static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "webp": return "image/png";
            case "wav": case "mp3": case "aac": case "m4a": return "audio/wav";
            case "mp4": return "video/mp4";
            case "zip": return "application/zip";
            case "lrc": case "txt": return "text/plain; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    /** GET /media/<kind>/<name>.<ext>: made from the name and the content. */
    static Reply serve(StubServer server, Call call) throws IOException {
        String file = call.path.substring(call.path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        String name = dot < 0 ? file : file.substring(0, dot);
        String type = type(call.path);
        byte[] body;
        if (type.startsWith("image/")) {
            body = png(name);
        } else if (type.startsWith("audio/")) {
            body = wav(name, seconds(server.content, name));
        } else if (type.startsWith("video/")) {
            body = mp4(name, 2);
        } else if (type.startsWith("text/plain")) {
            body = lyrics(server.content, name).getBytes(StandardCharsets.UTF_8);
        } else if (type.equals("application/zip")) {
            body = zip(server, call, name);
        } else {
            throw new Fail(404, "no such media: " + call.path);
        }
        return new Reply(200, type, body);
    }

    /** A plain page for each path the web screens open; the writing page finishes its task through the JLGL bridge. */
    static Reply page(StubServer server, Call call) {
        String name = call.path.substring(1, call.path.length() - 5);
        String script = "";
        if (name.startsWith("write/")) {
            JsonObject write = server.content.byId("writes", name.substring(6));
            if (write == null) {
                throw new Fail(404, "no such page");
            }
            script = "<button onclick='JLGL.finishWritingTask(JSON.stringify({characters:" + StubServer.j(s(write, "characters"))
                    + ",screenshots:[\"" + server.content.img("write-" + s(write, "_id")) + "\"]}))'>Done</button>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + escape(name) + "</title></head><body><h1>"
                + escape(name) + "</h1><p>" + escape(call.query.toString()) + "</p>" + script + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The word timings of a story page: "duration:offset:span" per word, 400 ms each. */
    static String timestamps(String text) {
        StringBuilder marks = new StringBuilder();
        int previous = -1;
        for (String word : text.split(" ")) {
            marks.append(marks.length() == 0 ? "" : " ").append("400:").append(previous < 0 ? 0 : previous + 1).append(':').append(word.length());
            previous = word.length();
        }
        return marks.toString();
    }

    /** Seconds of a sound: an audio's length, a story page's words, else two. */
    private static double seconds(Content content, String name) {
        JsonObject audio = content.byId("audios", name);
        if (audio != null) {
            return StubServer.i(audio, "sec");
        }
        if (name.startsWith("story-") && name.contains("-p")) {
            String storyId = name.substring(6, name.lastIndexOf("-p"));
            JsonObject story = content.byId("stories", storyId);
            List<JsonObject> pages = objects(story == null ? null : story.get("pages"));
            int page = Integer.parseInt(name.substring(name.lastIndexOf("-p") + 2)) - 1;
            if (page >= 0 && page < pages.size()) {
                return 0.4 * s(pages.get(page), "text").split(" ").length;
            }
        }
        return name.startsWith("card-") ? 1 : 2;
    }

    /** An audio's lyrics as LRC: "[mm:ss.00]line". */
    private static String lyrics(Content content, String name) {
        JsonObject audio = content.byId("audios", name);
        if (audio == null) {
            throw new Fail(404, "no lyrics for " + name);
        }
        StringBuilder lrc = new StringBuilder("[ti:" + s(audio, "ttl") + "]\n[ar:" + s(audio, "art") + "]\n");
        for (JsonElement line : audio.getAsJsonArray("lyrics")) {
            int at = line.getAsJsonArray().get(0).getAsInt();
            lrc.append(String.format("[%02d:%02d.00]%s%n", at / 60, at % 60, line.getAsJsonArray().get(1).getAsString()));
        }
        return lrc.toString();
    }

    // ---- packages ----

    /** interaction-<id>, game-<id> or skin-<id>: the files, and success.txt (md5 of the URL, then the names). */
    private static byte[] zip(StubServer server, Call call, String name) throws IOException {
        TreeSet<String> files = new TreeSet<>();
        if (name.startsWith("interaction-")) {
            JsonObject script = server.content.byId("interactions", name.substring(12));
            if (script == null) {
                throw new Fail(404, "no such package");
            }
            collect(script.get("widget_dict"), files);
        } else if (name.startsWith("game-") || name.equals("web-mobile")) {
            files.add("index.html");
            files.add("icon.png");
        } else if (name.startsWith("skin-")) {
            for (JsonObject skin : objects(server.content.obj("home").get("skin"))) {
                if (name.equals("skin-" + s(skin, "_id"))) {
                    for (JsonElement file : skin.getAsJsonArray("files")) {
                        files.add(file.getAsString() + ".png");
                    }
                }
            }
        }
        if (files.isEmpty()) {
            throw new Fail(404, "no such package");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            StringBuilder list = new StringBuilder(StubServer.md5(server.url + call.rawPathAndQuery));
            for (String file : files) {
                zip.putNextEntry(new ZipEntry(file));
                String base = file.substring(0, file.lastIndexOf('.'));
                String type = type(file);
                zip.write(type.startsWith("image/") ? png(base) : type.startsWith("audio/") ? wav(base, 1) : type.startsWith("video/") ? mp4(base, 2)
                        : ("<!DOCTYPE html><html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                list.append('\n').append(file);
            }
            if (!name.startsWith("skin-")) {
                zip.putNextEntry(new ZipEntry("success.txt"));
                zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The media files a lesson script names. */
    private static void collect(JsonElement element, TreeSet<String> files) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                collect(entry.getValue(), files);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collect(item, files);
            }
        } else if (element.isJsonPrimitive() && element.getAsString().matches("[\\w-]+\\.(mp4|png|wav|mp3)")) {
            files.add(element.getAsString());
        }
    }

    // ---- pictures ----

    /** A 48x48 PNG in one colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 48;
        int rgb = Integer.parseInt(StubServer.md5(name).substring(0, 6), 16) | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- sounds ----

    /** A soft tone (its pitch taken from the name), 8 kHz 8-bit mono PCM. */
    static byte[] wav(String name, double seconds) {
        int rate = 8000;
        int samples = (int) (rate * Math.max(0.2, seconds));
        double pitch = 220 + Integer.parseInt(StubServer.md5(name).substring(0, 2), 16) * 2;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int n = 0; n < samples; n++) {
            wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * pitch * n / rate)));
        }
        return wav.array();
    }

    // ---- videos ----

    /** An MP4 (H.264 baseline, 16x16) of one still frame in the name's colour, lasting the given seconds. */
    static byte[] mp4(String name, int seconds) throws IOException {
        int rgb = Integer.parseInt(StubServer.md5(name).substring(0, 6), 16) | 0x404040;
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        int y = Math.max(16, Math.min(235, (66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
        int u = Math.max(16, Math.min(240, (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
        int v = Math.max(16, Math.min(240, (112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
        byte[] sps = nal(0x67, new Bits().u(8, 66).u(8, 0xc0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0).u(1, 1).u(1, 1).u(1, 0).u(1, 0));
        byte[] pps = nal(0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0));
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0).ue(25).align();
        for (int n = 0; n < 384; n++) {
            slice.u(8, n < 256 ? y : n < 320 ? u : v);
        }
        byte[] idr = nal(0x65, slice);
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        new DataOutputStream(sample).writeInt(idr.length);
        sample.write(idr);
        int duration = seconds * 1000;
        byte[] avcC = concat(new byte[]{1, 66, (byte) 0xc0, 10, (byte) 0xff, (byte) 0xe1}, u16(sps.length), sps, new byte[]{1}, u16(pps.length), pps);
        byte[] avc1 = concat(new byte[6], u16(1), new byte[16], u16(16), u16(16), u32(0x00480000), u32(0x00480000), u32(0), u16(1),
                new byte[32], u16(24), u16(0xffff), box("avcC", avcC));
        byte[] ftyp = box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), u32(0x200), "isomavc1mp41".getBytes(StandardCharsets.US_ASCII)));
        int offset = ftyp.length + moov(avc1, sample.size(), duration, 0).length + 8;
        byte[] moov = moov(avc1, sample.size(), duration, offset);
        return concat(ftyp, moov, box("mdat", sample.toByteArray()));
    }

    /** The movie header of one video track with one sample (at the file offset given). */
    private static byte[] moov(byte[] avc1, int sampleSize, int duration, int offset) {
        byte[] stbl = box("stbl", box("stsd", concat(u32(0), u32(1), box("avc1", avc1))), box("stts", concat(u32(0), u32(1), u32(1), u32(duration))),
                box("stss", concat(u32(0), u32(1), u32(1))), box("stsc", concat(u32(0), u32(1), u32(1), u32(1), u32(1))),
                box("stsz", concat(u32(0), u32(sampleSize), u32(1))), box("stco", concat(u32(0), u32(1), u32(offset))));
        byte[] minf = box("minf", box("vmhd", concat(u32(1), new byte[8])), box("dinf", box("dref", concat(u32(0), u32(1), box("url ", u32(1))))), stbl);
        byte[] mdia = box("mdia", box("mdhd", concat(u32(0), u32(0), u32(0), u32(1000), u32(duration), u16(0x55c4), u16(0))),
                box("hdlr", concat(u32(0), u32(0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[12], "Video\0".getBytes(StandardCharsets.US_ASCII))), minf);
        byte[] matrix = concat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
        byte[] tkhd = box("tkhd", concat(u32(3), u32(0), u32(0), u32(1), u32(0), u32(duration), new byte[8], u16(0), u16(0), u16(0), u16(0),
                matrix, u32(16 << 16), u32(16 << 16)));
        byte[] mvhd = box("mvhd", concat(u32(0), u32(0), u32(0), u32(1000), u32(duration), u32(0x10000), u16(0x100), new byte[10], matrix,
                new byte[24], u32(2)));
        return box("moov", mvhd, box("trak", tkhd, mdia));
    }

    /** A NAL unit: header byte, then the RBSP with the stop bit and emulation prevention. */
    private static byte[] nal(int header, Bits rbsp) {
        byte[] data = rbsp.u(1, 1).align().bytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte value : data) {
            if (zeros >= 2 && (value & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(value);
            zeros = value == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** A bit writer for the H.264 headers (u(n), ue(v), se(v)). */
    private static final class Bits {
        private final List<Integer> bits = new ArrayList<>();

        Bits u(int count, int value) {
            for (int n = count - 1; n >= 0; n--) {
                bits.add(value >> n & 1);
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (bits.size() % 8 != 0) {
                bits.add(0);
            }
            return this;
        }

        byte[] bytes() {
            byte[] out = new byte[bits.size() / 8];
            for (int n = 0; n < out.length * 8; n++) {
                out[n / 8] |= bits.get(n) << (7 - n % 8);
            }
            return out;
        }
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(u32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] u32(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] u16(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
