/*
 * Pairs two Address values, Item1 and Item2, with no methods.
 */
package zalnolin.com.amplemaxsm.model;

public class ResultAsignaBodega {
    public Address Item1;
    public Address Item2;
}
