/*
 * Visits a tree in pre-order, calling process on each node before its children and skipping null
 * children.
 */
package tornetix.parser;

public abstract class AstTraverser {
	public void traverse(Ast parent) {
		this.process(parent);
		if(parent instanceof Ast.Branch) {
			for(Ast child : ((Ast.Branch)parent).terms()) {
				if(child == null) continue;
				this.traverse(child);
			}
		}
	}
	
	protected abstract void process(Ast target);
}
