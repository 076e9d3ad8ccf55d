/*
 * Holds one replaceable CallBackInterface listener and passes strings to it through doCBI. The
 * no-argument constructor leaves it null, so set one before calling doCBI.
 */
package cn.dorritra.app.bluetoothprint.util.bluetoothp;

public class KCallBack {

    private CallBackInterface CBI;

    public KCallBack(CallBackInterface cbi){
        setCBI(cbi);
    }

    public KCallBack(){
        CBI = null;
    }

    public interface CallBackInterface{
        void sendToData(String data);
    }

    public void setCBI(CallBackInterface cbi){
        CBI = cbi;
    }

    public CallBackInterface getCBI(){
        return CBI;
    }

    public void doCBI(String data){
        CBI.sendToData(data);
    }
}
