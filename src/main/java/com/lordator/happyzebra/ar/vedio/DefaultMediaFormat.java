/*
 * Builds fixed MediaFormat settings for an H.264 video track of 720 by 1280 and an AAC audio
 * track.
 */
package com.lordator.happyzebra.ar.vedio;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class DefaultMediaFormat {


    public static MediaFormat getDefaultVideoFormat() {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        // COLOR_FormatSurface means the encoder is fed through an input Surface rather than byte
        // buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The rate is 6,000,000 bits per second, or 6 Mbps.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // The interval is in seconds, so at 30 frames per second a key frame comes about every 300
        // frames.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

        return mediaFormat;
    }

    /**
     * 获取一个音频的配置
     */
    public static MediaFormat getDefaultAudioFormat() {
        MediaFormat format = new MediaFormat();

        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // This gives AAC LC at 44,100 samples per second, in mono at 128 kbps.
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);

        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        // Caps one input buffer at 16 * 1024 = 16384 bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);

        return format;
    }

}
