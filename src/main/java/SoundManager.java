/*
 * Plays six MIDI cues and keeps only one sounding at a time: every play method calls stopAll
 * before rewinding and starting its own player. stopAll only stops the time player, so it stays
 * loaded for reuse. The other five are closed and set to null, so their play methods rebuild them
 * from the resource file each time. The states array keeps one started flag per cue, using the
 * index order time, error, over, logo, pass, ok. refreshStates rebuilds those flags from the
 * players' actual states.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {
    /**
     * Static, so one switch is shared by every SoundManager instance; all six play methods check
     * it.
     */
    static boolean soundEnabled=true;
    static final int soundCount=6;
    Player timePlayer=null;
    Player errorPlayer=null;
    Player overPlayer=null;
    Player logoPlayer=null;
    Player passPlayer=null;
    Player okPlayer=null;
    // per-sound flags: 1 while started, 0 otherwise
    byte[] states;
    /**
     * Only playTime and playError honour this override; the other four play methods stay silent
     * when soundEnabled is false.
     */
    boolean forcePlay=false;
    
    public SoundManager(){
        loadPlayers();
        states=new byte[soundCount];
        clearStates();
    }
    
    private void loadPlayers(){
        // All six loads share one try, so if one load throws, that player and every player after
        // it stay null until its play method creates it.
        try{
            timePlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/time.mid"),"audio/midi");
            timePlayer.realize();
            timePlayer.prefetch();
            errorPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/error.mid"),"audio/midi");
            errorPlayer.realize();
            errorPlayer.prefetch();
            overPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/over.mid"),"audio/midi");
            overPlayer.realize();
            overPlayer.prefetch();
            logoPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/logo.mid"),"audio/midi");
            logoPlayer.realize();
            logoPlayer.prefetch();
            passPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/pass.mid"),"audio/midi");
            passPlayer.realize();
            passPlayer.prefetch();
            okPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/ok.mid"),"audio/midi");
            okPlayer.realize();
            okPlayer.prefetch();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    private void clearStates(){
        for(int i=0;i<soundCount;i++)
            states[i]=0;
    }
    
    /**
     * After clearStates sets every flag to 0, only a player found in STARTED gets 1. A null player
     * or any other state, such as REALIZED or CLOSED, leaves its flag at 0.
     */
    public void refreshStates(){
        clearStates();
        if(timePlayer==null||timePlayer.getState()==Player.PREFETCHED)
            states[0]=0;
        else if(timePlayer.getState()==Player.STARTED)
            states[0]=1;
        if(errorPlayer==null||errorPlayer.getState()==Player.PREFETCHED)
            states[1]=0;
        else if(errorPlayer.getState()==Player.STARTED)
            states[1]=1;
        if(overPlayer==null||overPlayer.getState()==Player.PREFETCHED)
            states[2]=0;
        else if(overPlayer.getState()==Player.STARTED)
            states[2]=1;
        if(logoPlayer==null||logoPlayer.getState()==Player.PREFETCHED)
            states[3]=0;
        else if(logoPlayer.getState()==Player.STARTED)
            states[3]=1;
        if(passPlayer==null||passPlayer.getState()==Player.PREFETCHED)
            states[4]=0;
        else if(passPlayer.getState()==Player.STARTED)
            states[4]=1;
        if(okPlayer==null||okPlayer.getState()==Player.PREFETCHED)
            states[5]=0;
        else if(okPlayer.getState()==Player.STARTED)
            states[5]=1;
    }
    
    public void playTime(){
        if(soundEnabled||forcePlay){
            try{
                // Silences whatever is playing. This also closes and nulls every player except
                // timePlayer.
                stopAll();
                // This is null only if the initial load in loadPlayers failed, because stopAll
                // never nulls timePlayer.
                if(timePlayer==null){
                    timePlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/time.mid"),"audio/midi");
                    timePlayer.realize();
                    timePlayer.prefetch();
                }
                // The flag is set before start, so if start throws, the flag stays 1 until
                // refreshStates corrects it.
                states[0]=1;
                // The kept player may have been stopped partway through, and stop pauses at the
                // current position, so it must be rewound to replay from the beginning.
                timePlayer.setMediaTime(0);
                timePlayer.start();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    public void playError(){
        if(soundEnabled||forcePlay){
            try{
                // stopAll has just closed and nulled errorPlayer unless closing threw, so the
                // branch below normally reloads error.mid on every call.
                stopAll();
                if(errorPlayer==null){
                    errorPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/error.mid"),"audio/midi");
                    errorPlayer.realize();
                    errorPlayer.prefetch();
                }
                states[1]=1;
                errorPlayer.setMediaTime(0);
                errorPlayer.start();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    public void playOver(){
        // Unlike playTime and playError, this ignores forcePlay.
        if(soundEnabled){
            try{
                stopAll();
                if(overPlayer==null){
                    overPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/over.mid"),"audio/midi");
                    overPlayer.realize();
                    overPlayer.prefetch();
                }
                // Index 2 matches the position overPlayer checks in refreshStates; each play
                // method writes its own fixed index.
                states[2]=1;
                overPlayer.setMediaTime(0);
                overPlayer.start();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    public void playLogo(){
        if(soundEnabled){
            try{
                stopAll();
                if(logoPlayer==null){
                    logoPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/logo.mid"),"audio/midi");
                    logoPlayer.realize();
                    logoPlayer.prefetch();
                }
                states[3]=1;
                logoPlayer.setMediaTime(0);
                logoPlayer.start();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    public void playPass(){
        if(soundEnabled){
            try{
                stopAll();
                if(passPlayer==null){
                    passPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/pass.mid"),"audio/midi");
                    passPlayer.realize();
                    passPlayer.prefetch();
                }
                states[4]=1;
                passPlayer.setMediaTime(0);
                passPlayer.start();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    public void playOk(){
        if(soundEnabled){
            try{
                stopAll();
                if(okPlayer==null){
                    okPlayer=Manager.createPlayer(getClass().getResourceAsStream("/sounds/ok.mid"),"audio/midi");
                    okPlayer.realize();
                    okPlayer.prefetch();
                }
                states[5]=1;
                okPlayer.setMediaTime(0);
                okPlayer.start();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * The states flags are not touched here, so they can still read 1 after a stop until
     * refreshStates runs.
     */
    public void stopAll(){
        // timePlayer is only stopped and keeps its resources, so playTime can restart it without
        // reloading.
        if(timePlayer!=null)
            try{
                timePlayer.stop();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        if(errorPlayer!=null)
            try{
                errorPlayer.stop();
                // Resources are released before close. If any of these calls throws, the field
                // keeps its old reference and the play method reuses it rather than reloading.
                errorPlayer.deallocate();
                errorPlayer.close();
                // Setting this to null is what makes playError build a fresh player on its next
                // call.
                errorPlayer=null;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        if(overPlayer!=null)
            try{
                overPlayer.stop();
                overPlayer.deallocate();
                overPlayer.close();
                overPlayer=null;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        if(logoPlayer!=null)
            try{
                logoPlayer.stop();
                logoPlayer.deallocate();
                logoPlayer.close();
                logoPlayer=null;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        if(passPlayer!=null)
            try{
                passPlayer.stop();
                passPlayer.deallocate();
                passPlayer.close();
                passPlayer=null;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        if(okPlayer!=null)
            try{
                okPlayer.stop();
                okPlayer.deallocate();
                okPlayer.close();
                // As with the other three closed players above, nulling here forces playOk to
                // reload ok.mid next time.
                okPlayer=null;
            }catch(Exception ex){
                ex.printStackTrace();
            }
    }
}
