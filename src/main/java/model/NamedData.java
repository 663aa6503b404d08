/*
 * Mutable pair of a name and a data string. toString renders them as name=…/data=… and prints null
 * when data was never set.
 */
package model;

public class NamedData
{
    public String name;
    public String data;

    public NamedData(String name) { this.name = name; }
    public NamedData(String name,String data) { this.name = name; this.data = data; }

    @Override
    public String toString()
    {
        String out = "name="+name;
        out += "/data="+data;
        return out;
    }
}
