/*
 * Keeps the held state of keys, set by keyPressed and cleared by keyReleased with the same key
 * code. GameScreen forwards its key events here and shares one instance with Menu and Play. Codes
 * outside those tested are ignored.
 */
package game;

public class Key {

    boolean down;
    boolean left;
    boolean menu_left;
    boolean menu_right;
    boolean pad;
    boolean right;
    boolean up;
    boolean key_num[];


    public Key() {
        this.up = false;
        this.down = false;
        this.left = false;
        this.right = false;
        this.menu_left = false;
        this.menu_right = false;
        this.pad = false;

       	// Indexed by keyCode - 48 for codes 48 to 57. For example, code 53 sets key_num[5], which
       	// GameScreen polls.
       	this.key_num = new boolean[10];
    	for(int i=0;i< 10;i++){
	  		this.key_num[i]=false;
    	}
    }

    public void keyPressed(int keyCode) {
  		if(keyCode == -1) this.up = true;
    	if(keyCode == -2) this.down = true;
    	if(keyCode == -3) this.left = true;
    	if(keyCode == -4) this.right = true;
    	// Code -5 sets menu_left and pad together, and its release clears both.
    	if(keyCode == -5) this.menu_left = this.pad = true;
    	if(keyCode == -8) this.menu_right = true;

		if((keyCode>=48)&&(keyCode<=57))this.key_num[keyCode-48]= true;
    }

    public void keyReleased(int keyCode) {
    	if(keyCode == -1) this.up = false;
    	if(keyCode == -2) this.down = false;
    	if(keyCode == -3) this.left = false;
    	if(keyCode == -4) this.right = false;
    	if(keyCode == -5) this.menu_left = this.pad = false;
    	if(keyCode == -8) this.menu_right = false;

		if((keyCode>=48)&&(keyCode<=57))this.key_num[keyCode-48]= false;

    }
}
