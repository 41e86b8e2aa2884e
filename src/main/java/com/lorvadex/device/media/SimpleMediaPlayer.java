package com.lorvadex.device.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one asset sound at a time; starting a new sound stops and releases the previous player.
 */
public class SimpleMediaPlayer
{
    // Private Instance Fields
    private MediaPlayer _mediaPlayer;
    /**
     * Set only once playback really starts in onPrepared, so it stays false while preparation is
     * still going on.
     */
    private boolean _isPlaying;


    // Public Instance Methods
    public boolean isPlaying() { return _isPlaying; }
    public void play(Context context, String assetResourceName) throws IOException
    {
        try
        {
            // stop the media player
            stop();

            // create a new media player
            _mediaPlayer = new MediaPlayer();
            // The descriptor only needs to stay open until setDataSource returns; the finally
            // block closes it again, even after the explicit close, when setDataSource throws.
            AssetFileDescriptor ASSET_FILE = null;
            try {
                // try to open the asset name
                ASSET_FILE = context.getAssets().openFd(assetResourceName);

                // populate the datasource
                _mediaPlayer.setDataSource(
                        ASSET_FILE.getFileDescriptor(), ASSET_FILE.getStartOffset(), ASSET_FILE.getLength());

                // close the asset file
                ASSET_FILE.close();
            }
            finally
            {
                if(ASSET_FILE != null) ASSET_FILE.close();
            }

            // proceed with playback
            _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { stop(); }
            });
            // The volume, looping and start settings must wait for this callback, because
            // prepareAsync returns before the player is ready.
            _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // set the volume to full and disable looping, then play the sound
                    _mediaPlayer.setVolume(1.0f, 1.0f);
                    _mediaPlayer.setLooping(false);
                    _mediaPlayer.start();
                    _isPlaying = true;
                }
            });
            // Asynchronous preparation keeps the calling thread from blocking while the asset
            // loads.
            _mediaPlayer.prepareAsync();
        }
        catch(Exception ex)
        {
            // Rethrows the original exception; the player created above is not released here.
            _isPlaying = false;
            throw ex;
        }
    }
    /**
     * Can be called any number of times; it releases the native player and always clears the
     * reference, even if release throws.
     */
    public void stop()
    {
        try
        {
            // release the media player
            if(_mediaPlayer != null) _mediaPlayer.release();
        }
        finally
        {
            _isPlaying = false;
            _mediaPlayer = null;
        }
    }
}
