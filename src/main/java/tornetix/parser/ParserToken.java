package tornetix.parser;

import java.util.Set;

/** Token from Scanner Abstract-Syntax-Tree */
public class ParserToken<T extends ParserToken<T>> extends Token<T> {
	
	/**
	 * The scanner ast this token was built from; its image and syntax supply this token's image
	 * and type.
	 */
	public final Ast scannerAst;
		
	/**
	 * Builds a token stream from the scanner AST
	 * @param scannerAstRoot root scanner AST 
	 * @param selecteeScannerSyntaxes scanner syntaxes whose ASTs become tokens
	 */
	public static TokenStream<ParserToken<?>> newTokenStream(Ast.Branch scannerAstRoot, Set<Syntax> selecteeScannerSyntaxes) {
		return newTokenManager(scannerAstRoot, selecteeScannerSyntaxes).newTokenStream();
	}
	
	/**
	 * Builds a token manager from the scanner AST
	 * @param scannerAstRoot root scanner AST
	 * @param selecteeScannerSyntaxes scanner syntaxes whose ASTs become tokens
	 */
	public static TokenManager<ParserToken<?>> newTokenManager(Ast.Branch scannerAstRoot, Set<Syntax> selecteeScannerSyntaxes) {
		// SHALLOW selection turns only the outermost matching asts into tokens, so a selected ast
		// nested inside another selected one does not become a separate token.
		return newTokenBuilder().newTokenManager(
				new AstSelector.BySyntax(AstSelector.Mode.SHALLOW, selecteeScannerSyntaxes)
					.selectDescendants(scannerAstRoot));
	}
	
	public static TokenBuilder<ParserToken<?>, Ast> newTokenBuilder() {
		return new TokenBuilder<ParserToken<?>, Ast>() {
			@Override
			public ParserToken<?> newToken(TokenManager<ParserToken<?>> tokens, Ast ast) {
				// Raw type is used because the wildcard token type cannot be named here; the
				// constructor registers the token with the manager.
				return new ParserToken(tokens, ast);
			}
		};
	}
	
	public ParserToken(TokenManager<T> tokens, Ast scannerAst) {
		super(tokens);
		this.scannerAst = scannerAst;
	}
	
	@Override
	public String image() {
		// The image is the text the scanner ast covered, so one parser token may span many
		// characters.
		return scannerAst.getTokenImage();
	}

	public Syntax getType() {
		// The syntax the scanner matched serves as the token type that ParserLeaf compares
		// against.
		return scannerAst.syntax();
	}
}
