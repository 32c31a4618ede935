/*
 * Mixes up to five tones into 16-bit mono PCM at 8000 Hz and streams it to an AudioTrack from a
 * background audio-priority thread. Callers claim a slot with addNewSound, then steer it with
 * setVolume or removeSound, which only set desiredVolume; the mixing loop in write eases each live
 * volume toward that target one sample at a time. A slot whose volume falls to zero or below is
 * skipped by the mixer and can be claimed again. Each tone is read from a precomputed one-period
 * table by angle, with linear interpolation between entries.
 */
package org.belvevik;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioChunk {
    volatile double [] waveForm;
    static int sampleRate=8000;
    /**
     * Number of voice slots; every per-voice array below is indexed by slot.
     */
    static int MaxMember=5;
    volatile double frequencies[]=new double[MaxMember];
    volatile double volume[]=new double [MaxMember];
    volatile double desiredVolume[]=new double [MaxMember];
    volatile double angles[]=new double[MaxMember];
    volatile double increments[]=new double[MaxMember];
    /**
     * One write holds sampleRate/8 = 1000 samples, an eighth of a second.
     */
    volatile short buffer[]=new short[sampleRate/8];
    volatile double dBuffer[]=new double[sampleRate/8];
    volatile boolean isActive=true;
    boolean isMuted=true;
    volatile double denominator=1.1;
    AudioTrack track;
    Thread audioThread;

    AudioChunk(){
        for(int i=0;i<MaxMember;i++){
            // A volume of -1 marks a free slot for addNewSound.
            volume[i]=-1;
            angles[i]=0;
        }
         // The buffer size is in bytes: 4000 bytes is 2000 16-bit samples, a quarter second of
         // audio.
         track=new AudioTrack(AudioManager.STREAM_MUSIC,sampleRate,
                 AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,sampleRate/2,AudioTrack.MODE_STREAM);
        track.play();
        initializeWaveForm();
        audioThread=new Thread(){
            public void run(){
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                while (isActive) {
                    write();
                }
            }
        };
        audioThread.start();
    }
    void write(){
        if(!isMuted) {

            // The divisor is recomputed for every sample because volumes change during the loop.
            for (int i = 0; i < buffer.length; i++) {
                denominator = 0;
                for (int j = 0; j < MaxMember; j++) {
                    if (volume[j] > 0) {
                        denominator += volume[j];
                    }
                }
                // The sum of positive volumes is floored at 1 and raised by 10% to leave headroom:
                // volumes 0.5 and 0.3 sum to 0.8, become 1, then 1.1.
                if (denominator < 1.0) {
                    denominator = 1;
                }
                denominator*=1.1;
                dBuffer[i] = 0;
                for (int j = 0; j < MaxMember; j++) {
                    if (volume[j] > 0) {
                         dBuffer[i] +=waveForm(angles[j]) *volume[j];
                        angles[j] += increments[j];
                        // Moves 1/1600 of the way to the target per sample (sampleRate/5 = 1600),
                        // a ramp of roughly a fifth of a second; a target of -0.1 carries the
                        // volume below zero, which frees the slot.
                        volume[j] = (desiredVolume[j] + volume[j] * (sampleRate/5 - 1)) / (sampleRate/5);
                    }
                }
                buffer[i] = (short)(dBuffer[i]*32767/denominator);
            }
            // Skips writing once destroy has cleared isActive.
            if (isActive) {
                track.write(buffer, 0, buffer.length);
            }
        }else {
            // While muted, nothing is generated; the thread idles in quarter-second steps and
            // drops queued audio.
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            track.flush();}
    }

    int addNewSound (double frequency,double volume){
        for(int i=0;i<MaxMember;i++){
            // Takes the first free slot and returns its index, or -1 when all five are busy.
            if(this.volume[i]<=0){
                frequencies[i]= frequency;
                desiredVolume[i]=volume;
                // For 440 Hz this is 2π·440/8000, about 0.3456 radians per sample.
                increments[i] = 2 * Math.PI * frequency / sampleRate; // angular increment for each sample
                // A small positive start makes the mixer treat the slot as live so it ramps up
                // from near silence.
                this.volume[i]=0.001;
                return i;
            }
        }
        return -1;
    }
    void removeSound(int index){
        if(index>=0 && index<MaxMember) {
            desiredVolume[index] = -0.1;
        }
    }
    void setVolume (int index, double volume){
        if(index>=0 && index<MaxMember) {
            desiredVolume[index] = volume;
        }
    }
    void destroy(){
        isActive=false;
        track.pause();
        track.flush();
        track.release();
    }
    void play(){
        track.play();
    }
    void muteAll(){
        for(int i=0;i<MaxMember;i++){
            desiredVolume[i]=-0.1;
        }
    }
    void initializeWaveForm(){
        // Entries 0 and 999 both fall on the period boundary, so the table spans 999 intervals.
        waveForm=new double[1000];
        for (int i=0;i<waveForm.length;i++){
            waveForm[i]=(Math.sin(Math.sin(Math.sin( 2*Math.PI*i/(waveForm.length-1))*Math.PI/2)*Math.PI/2)*0.85+Math.sin( 6*Math.PI*i/(waveForm.length-1)+1.54)*0.15);

        }
    }
    double waveForm(double ang){
        int index;
        double frac;

        // Converts the angle to a fraction of a turn: π gives 0.5, then 0.5·999 = 499.5, so
        // entries 499 and 500 are averaged equally.
        frac=ang/(2*Math.PI);
        frac=frac-(int)frac;
        // The tiny offset keeps a product landing just under a whole number from truncating one
        // entry low. Just under a whole turn it would reach the last entry, so index stops one
        // before it.
        index=Math.min((int)(frac*(waveForm.length-1)+0.000000001),waveForm.length-2);
        frac=(frac*(waveForm.length-1)-index);
        return waveForm[index]*(1-frac)+waveForm[index+1]*(frac);
    }
}
