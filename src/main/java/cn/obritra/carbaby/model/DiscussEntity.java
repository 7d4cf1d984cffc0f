/*
 * Serializable discussion row that pairs a comment with its reply. The comment has id, author,
 * post owner, content and date. The reply has id, content and date. The commenter's icon and
 * nickname are included.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

//讨论列表
public class DiscussEntity implements Serializable {

	public String commentId;
	public String commentUserId;
	public String modelUserId;
	public String commentContent;
	public String commentCreateDate;
	public String replyId;
	public String replyContent;
	public String replyCreateDate;
	public String icon;
	public String nickname;



	/**
	 * Takes the ten values in the field order shown and assigns them without checks; a comment
	 * with no reply just gets null reply fields.
	 */
	public DiscussEntity(String commentId, String commentUserId,
			String modelUserId, String commentContent,
			String commentCreateDate, String replyId, String replyContent,
			String replyCreateDate, String icon, String nickname) {
		super();
		this.commentId = commentId;
		this.commentUserId = commentUserId;
		this.modelUserId = modelUserId;
		this.commentContent = commentContent;
		this.commentCreateDate = commentCreateDate;
		this.replyId = replyId;
		this.replyContent = replyContent;
		this.replyCreateDate = replyCreateDate;
		this.icon = icon;
		this.nickname = nickname;
	}




	
}
