class Main {
    /**
     * Takes one String, which is never read.
     */
    public static void main(String args){
        System.out.println("Hello, World!");
    }
}
