/*
 * Keeps settings in a record store as text records. The constructor opens or creates the store and
 * adds "0" records when it holds fewer than iNofRecs. It then loads fields in a fixed order, with
 * record IDs counting up from 1: hiscore names, hiscore values, strings, then ints. saveInt and
 * saveString change the copy in memory and mark it dirty; save() writes only dirty records, and
 * closeRecStore() saves before closing.
 */
package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecStore {
    private boolean[] bDirty;
    private static final int iNofRecs=6;
    public static final int iNofHiscores=0;
    private static final String sName="mightswo";
    public static final int iNofStrings=2;
    public static final int iNofInts=4;
    public int[]iHiscore=new int[iNofHiscores];
    public String[] sHiscore=new String[iNofHiscores];
    private String[] sStrings=new String[iNofStrings];
    public int[] iInts=new int[iNofInts];
    private RecordStore store=null;
    public RecStore(){
        try{
            store=RecordStore.openRecordStore(sName,true);
            if(store.getNumRecords()<iNofRecs){
                int i;
                byte[] b0={'0'};
                for(i=0;i<=iNofRecs;i++){
                    store.addRecord(b0,0,1);
                }
                for(i=0;i<iNofHiscores;i++){
                    save(i+1,"AAA");
                }
            }
        }catch(Exception e){}
        int x=1;
        for(int i=0;i<iNofHiscores;i++){
            sHiscore[i]=sLoad(x++);
        }
        for(int i=0;i<iNofHiscores;i++){
            iHiscore[i]=iLoad(x++);
        }
        for(int i=0;i<iNofStrings;i++){
            sStrings[i]=sLoad(x++);
        }
        for(int i=0;i<iNofInts;i++){
            iInts[i]=iLoad(x++);
        }
        bDirty=new boolean[iNofRecs];
        for(int i=0;i<iNofRecs;i++){
            bDirty[i]=false;
        }
    }
    public void closeRecStore(){
        save();
        if(store==null)return;
        try{
            store.closeRecordStore();
            store=null;
            System.gc();
        }catch(Exception e){}
    }
    int iLoad(int recId){
        return toint(sLoad(recId));
    }
    public static void kill(String name){
        try{
            RecordStore.deleteRecordStore(name);
        }catch(Exception e){}
    }
    private String sLoad(int recId){
        try{
            String s="";
            byte[]b=store.getRecord(recId);
            // Each byte becomes one char; a null record reads as "0", and a store error as null,
            // which iLoad turns into 0.
            if(b==null)return "0";
            int i;
            for(i=0;i<b.length;i++){
                char c=(char)b[i];
                s=s+c;
            }
            return s;
        }catch(RecordStoreException r){
            return null;
        }
    }
    public void save(){
        int N=0;
        // N is incremented before each save call, so bDirty[k] maps to record k+1, matching the
        // order the constructor loads in.
        for(int i=0;i<iNofHiscores;i++)if(bDirty[N++])save(N,sHiscore[i]);
        for(int i=0;i<iNofHiscores;i++)if(bDirty[N++])save(N,iHiscore[i]+"");
        for(int i=0;i<iNofStrings;i++)if(bDirty[N++])save(N,sStrings[i]);
        for(int i=0;i<iNofInts;i++)if(bDirty[N++])save(N,iInts[i]+"");
        for(int i=0;i<iNofRecs;i++)bDirty[i]=false;
    }
    private void save(int recId,String s){
        byte[]b=s.getBytes();
        try{
            store.setRecord(recId,b,0,b.length);
        }catch(RecordStoreException r){
        }
    }
    public void saveInt(int index,int value){
        iInts[index]=value;
        // With no hiscores, int index 0 is dirty slot 2, which save() writes to record 3.
        bDirty[iNofHiscores+iNofHiscores+iNofStrings+index]=true;
    }
    public void saveString(int index,String value){
        sStrings[index]=value;
        bDirty[iNofHiscores+index]=true;
    }
    /**
     * Parses the text as decimal digits, e.g. "42" gives 4*10+2=42; null gives 0.
     */
    private int toint(String s){
        if(s==null)return 0;
        int iRetval=0;
        for(int i=0;i<s.length();i++){
            iRetval*=10;
            iRetval+=s.charAt(i)-'0';
        }
        return iRetval;
    }
}
