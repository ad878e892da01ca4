/*
 * Turns a string of keypad digits into SQL LIKE conditions on sort_key. It builds a tree in which
 * each digit adds its letters below every current leaf, then walks the tree and appends one
 * condition per leaf to WMtel_Activity_Dial.find_sortkey. Each clause starts with or, so
 * find_sortkey is expected to hold a condition already.
 */
package elmetia.wmtel;

import java.util.ArrayList;
import java.util.List;

public class NumberGetPinyin 
{
	
	public static void numconpinyin(String number)
	{
        Node node = new Node(' ');
        char[] cs = number.toCharArray();
        for(char c : cs){
            addNodes(node, c);
        }
        order(node);
	}
	
	 public static void order(Node node){
	        if(node.hasChildren()){
	            List<Node> children = node.getChildren();
	            for(Node nd : children){
	                order(nd);
	            }
	        } else {
	            StringBuffer sb = new StringBuffer();
	            Node me = node;
	            while(me.getParent()!= null){
	                // Blank nodes from 0 and 1 trim to nothing, so those digits add depth without
	                // adding letters. The walk ends at the node with no parent, and that node's
	                // character is not added.
	                sb.append(String.valueOf(me.getC()).trim());
	                me = me.getParent();
	            }
	            // The path is read from leaf to root and then reversed. For the digits 23 the
	            // leaves give ad, ae, af, bd and so on up to cf: nine clauses, such as or sort_key
	            // LIKE '%ad%'.
	            WMtel_Activity_Dial.find_sortkey=WMtel_Activity_Dial.find_sortkey+" or sort_key LIKE '%"+sb.reverse()+"%'";
	        }
	    }
	 
	    /**
	     * Recurses down to the leaves so every existing path gets the new digit's letters. The
	     * leaf count multiplies by 3 or 4 per digit, so 79 gives 16.
	     */
	    public static void addNodes(Node node, char c){
	        if(!node.hasChildren()){
	            node.setChildren(createNodes(String.valueOf(c), node));
	        } else {
	            List<Node> children = node.getChildren();
	            for(Node nd : children){
	                addNodes(nd, c);
	            }
	        }
	    }
	 
	    /**
	     * Any character other than 0 to 9 yields an empty list.
	     */
	    public static List<Node> createNodes(String c, Node parent){
	        List<Node> result = new ArrayList<Node>();
		        if("0".equals(c))
		        {
		            result.add(new Node(' ', parent));
		        }
		        if("1".equals(c))
		        {
		            result.add(new Node(' ', parent));
		        }
		        if("2".equals(c))
		        {
		            result.add(new Node('a', parent));
		            result.add(new Node('b', parent));
		            result.add(new Node('c', parent));
		        }
		        if("3".equals(c))
		        {
		            result.add(new Node('d', parent));
		            result.add(new Node('e', parent));
		            result.add(new Node('f', parent));
		        }
		        if("4".equals(c))
		        {
		            result.add(new Node('g', parent));
		            result.add(new Node('h', parent));
		            result.add(new Node('i', parent));
		        }
		        if("5".equals(c))
		        {
		            result.add(new Node('j', parent));
		            result.add(new Node('k', parent));
		            result.add(new Node('l', parent));
		        }
		        if("6".equals(c))
		        {
		            result.add(new Node('m', parent));
		            result.add(new Node('n', parent));
		            result.add(new Node('o', parent));
		        }
		        if("7".equals(c))
		        {
		            result.add(new Node('p', parent));
		            result.add(new Node('q', parent));
		            result.add(new Node('r', parent));
		            result.add(new Node('s', parent));
		        }
		        if("8".equals(c))
		        {
		            result.add(new Node('t', parent));
		            result.add(new Node('u', parent));
		            result.add(new Node('v', parent));
		        }
		        if("9".equals(c))
		        {
		            result.add(new Node('w', parent));
		            result.add(new Node('x', parent));
		            result.add(new Node('y', parent));
		            result.add(new Node('z', parent));
		        }
	        return result;
	    }
	}
