/*
 * A console program whose main only creates an instance. Its onStor callback prints the stored
 * file name to standard output.
 */
package de.melletor.eiframe.plc.channel.system.ftp;

public class Test_ftp  implements IStoreListener {

    public static void main(String args[]) {
        new Test_ftp();
        
    }
    
    public Test_ftp() {
        
    }

    
    @Override
    public void onStor(String fileName) {
        System.out.println("onStore " + fileName);
        
    }
        
}
