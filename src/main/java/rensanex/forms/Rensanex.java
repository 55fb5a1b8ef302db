package rensanex.forms;

public class Rensanex {

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        //creates the Login form
        new Login().setVisible(true);
    }
}
